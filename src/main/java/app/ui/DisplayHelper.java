/*
 * Process-wide holder of display and user fields shared across screens, created once from the
 * first context passed in.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.Facet;
import app.model.FilterValue;

public class DisplayHelper {
	public static DisplayHelper instance;
	public Context context;
	
	public boolean orderCompleteShown = false;
	public String pageUrl = "";
	public String userName = null;
	
	public ArrayList<FilterValue> pendingItems = new ArrayList<>();
	public ArrayList<Facet> pendingFilters = new ArrayList<>();
	
	public HashMap<String, FilterValue> itemsByKey = new HashMap<String, FilterValue>();
	
	public String userEmail;
	public String mobilePhone;
	
	public DisplayHelper(Context context) {
		this.context = context;
		
		this.userEmail = null;
		this.mobilePhone = null;
	}
	
	/**
	 * Synchronized lazy singleton: the first caller's context is kept for good, and context
	 * arguments on later calls are ignored.
	 */
	public synchronized static DisplayHelper getInstance(Context context) {
        
		if (instance == null) {
            
			instance = new DisplayHelper(context);
        }
        
		return instance;
    }
	
	/**
	 * Requires the stored context to be an Activity, since it is cast to reach the window manager;
	 * any other context throws ClassCastException.
	 */
	@SuppressLint("NewApi")
	public Point getDisplaySize(){
		Point size = new Point();
		
		((Activity)context).getWindowManager().getDefaultDisplay().getSize(size);
		
		return size;
	}
}
