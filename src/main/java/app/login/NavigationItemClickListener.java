/*
 * Routes taps in the home screen's overflow menu, by list position, to a destination. The
 * destinations are an external browser for the service center, the installment login fragment,
 * contact pages opened by key, a share chooser, and an in-app browser fragment showing the store
 * locator map.
 */
package app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import app.checkout.BrowserFragment;
import app.installment.InstallmentLoginFragment;
import app.ui.DisplayHelper;

public class NavigationItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeActivity activity;

    public NavigationItemClickListener(HomeActivity activity) {this.activity = activity;}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions follow the order of the menu items. A position above 7 matches no case and
        // only dismisses the menu.
        switch(pos) {
            case 0:
                //go to service center
                Intent serviceCenterIntent = new Intent(Intent.ACTION_VIEW);
                serviceCenterIntent.setData(Uri.parse("https://www.shop.example/webapp/wcs/stores/servlet/StaticPageDisplayView?catalogId=10101&langId=-1&storeId=10001&emsName=ServiceCenterContactUsEspot&title=Shop Service Center"));
                activity.startActivity(serviceCenterIntent);
                break;
            case 1:
                //go to installment
                activity.showFragment(new InstallmentLoginFragment());
                break;
            case 2:

                HomeActivity.openContactUsPage(activity, "FAQ");
                break;
            case 3:

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareAppText = activity.getString(R.string.shareAppText);
                // The shared text is the app text, a space, then the store link string.
                shareAppText += " " + activity.getString(R.string.googlePlayLink);
                share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_subject) + " : ");
                share.putExtra(Intent.EXTRA_TEXT, shareAppText);

                // Launch sharing dialog
                activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.share_via)));
                break;
            case 4:
                HomeActivity.openContactUsPage(activity, "PRIVACY");
                break;
            case 5:
                HomeActivity.openContactUsPage(activity, "RETURN");
                break;
            case 6:
                HomeActivity.openContactUsPage(activity, "CONTACTUS");
                break;
            case 7:
                DisplayHelper displayHelper = DisplayHelper.getInstance(activity);
                // The map address goes through the shared DisplayHelper instance rather than the
                // fragment arguments. The arguments carry only the title, under TYPE.
                displayHelper.pageUrl = "https://www.google.com/maps/d/embed?mid=zA-KG2SUl9IA.kem302KYAeQ4";
                String title = activity.getString(R.string.title_store_locator);
                BrowserFragment browserFragment = new BrowserFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", title);
                browserFragment.setArguments(bundle);
                activity.replaceFragment(browserFragment, true);
                break;
        }
        // Runs after every branch, including unmatched positions.
        activity.overflowMenu.dismiss();
    }
}
