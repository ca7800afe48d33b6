/*
 * Shows a network-error screen whose retry button checks connectivity: with an active, connected
 * network it leaves by pressing back on the host activity, otherwise it shows the connection
 * message again through the base fragment's showNetworkError. The host activity must implement
 * Listener, which is checked when the fragment attaches.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ellato.wcsandroid.R;

import app.checkout.BaseFragment;

public class NetworkErrorFragment extends BaseFragment
{
	public static final int DEFAULT_STATE = 0;
	
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public Listener listener;

	public NetworkErrorFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Fails fast with a RuntimeException; the stored listener is the same activity object cast
		// to Listener.
		if(activity instanceof Listener){
			listener = (Listener) activity;
		}
		else{
			throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			getArguments().getString(ARG_PARAM1);
			getArguments().getString(ARG_PARAM2);
		}
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the layout root's own layout parameters from XML are not
		// applied against a container.
		View view = inflater.inflate(R.layout.fragment_network, null);
		Button retryButton = (Button) view.findViewById(R.id.button_retry);
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v){
				boolean networkAvailable = false;
				ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// A missing active network and one that exists but is not connected both count as
				// offline.
				if(activeNetworkInfo != null && activeNetworkInfo.isConnected()){
					networkAvailable = true;
				}
				if(networkAvailable){
					getActivity().onBackPressed();
				}
				else{
					String networkErrorMessage = getResources().getString(R.string.check_network_connection);
					showNetworkError(null, networkErrorMessage, null);
				}
			}
		});
		return view;
	}

	@Override
	public boolean handleBackPressed(){
		return false;
	}
	
	public interface Listener
	{
	}
}
