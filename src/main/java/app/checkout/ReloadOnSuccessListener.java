package app.checkout;

import app.util.LoadingDialog;

/**
 * Closes the progress dialog if it is showing, then reloads the person data in every case.
 */
public class ReloadOnSuccessListener implements g1.q_2.b_2 {
    public final AddressFormFragment owner;
    public final LoadingDialog dialog;

    public ReloadOnSuccessListener(final AddressFormFragment owner, final LoadingDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void c(Object response) {
        if(this.dialog !=null){

            if(this.dialog.isShowing())

                this.dialog.dismiss();
        }
        owner.loadPersonData();
    }
}
