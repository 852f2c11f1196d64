/*
 * Builds the navigation drawer rows from MenuOption items. Info items get the info layout; every
 * other item gets the option layout, whose three toggle sections start hidden and of which at most
 * one is shown, chosen by the item type. Each toggle starts from the current setting (time format,
 * notification, inverted brightness) and passes user changes to the MenuListener given through
 * setMenuListener. Any item that is not one of the three toggle types gets a text switcher, which
 * a Handler cycles through a list of about texts. The switcher, text list, counter and handler are
 * single adapter fields, so the row built last drives the cycle.
 */
package it.tallenex.brightnessmanagerbase.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import it.tallenex.aslib.utils.MyDateUtils;
import it.tallenex.brightnessmanagerbase.R;
import it.tallenex.brightnessmanagerbase.helpers.ApplicationHelper;
import it.tallenex.brightnessmanagerbase.listeners.MenuListener;
import it.tallenex.brightnessmanagerbase.objects.MenuOption;
import it.tallenex.brightnessmanagerbase.setup.ApplicationSetup;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuOption> {


	private LayoutInflater inflater;
	private Context context;
	private TextSwitcher mSwitcher;
    /**
     * Index in _textList of the next text to show. It wraps to 0 after the last entry, so with
     * three texts it runs 0, 1, 2, 0.
     */
    private int mCounter = 0;
	/**
	 * Replaced each time getView builds an about row. Each message it handles shows one text and
	 * schedules the next.
	 */
	private Handler mHandler = null;
	private List<String> _textList;
	/**
	 * Must be set before the user flips any toggle, because the toggle listeners call it without a
	 * null check.
	 */
	private MenuListener _menuListener;

	/**
	 * Gives the same result as getItem for that position.
	 */
	public MenuOption getSelected(int position){
		return getItem(position);
	}
	
	public void setSelected(int position){
		
		
	}
	
	public MenuAdapter(Context context, int textViewResourceId,
			List<MenuOption> objects) {
		super(context, textViewResourceId, objects);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
	}

	public void setMenuListener(MenuListener listener){
		_menuListener=listener;
	}

	
    /**
     * Shows the entry at mCounter. getView must have set mSwitcher and _textList first, and
     * mCounter must be within the list.
     */
    private void updateAbout() {
    	mSwitcher.setText(_textList.get(mCounter));
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get the corresponding item of the list
		final MenuOption item = getItem(position);

		View v=null;
		LinearLayout layout24=null;
		LinearLayout layoutNotification=null;
		LinearLayout layoutInvertBrightness=null;
		
		// only two possibilities exist for items - either an option or just an info
		if (item.getMenuType()==MenuOption.MenuType.info){
			v = LayoutInflater.from(this.context).inflate(R.layout.navigation_drawer_info, null);			
		} else {

			// Option rows share one layout. The three toggle sections are looked up here, and they
			// stay null for info rows, which never reach the toggle branches.
			v = LayoutInflater.from(this.context).inflate(R.layout.navigation_drawer_option, null);			
			layout24 = (LinearLayout)v.findViewById(R.id.layoutOption24);
			layoutNotification = (LinearLayout)v.findViewById(R.id.layoutOptionNotification);
			layoutInvertBrightness = (LinearLayout)v.findViewById(R.id.layoutOptionInvertBrightness);
			
			// All three are hidden first, so only the section matching the item type becomes
			// visible below.
			layout24.setVisibility(View.GONE);
			layoutNotification.setVisibility(View.GONE);
			layoutInvertBrightness.setVisibility(View.GONE);
			
		}
		
		if (item.getMenuType()==MenuOption.MenuType.timeformat){

			layout24.setVisibility(View.VISIBLE);			
			
			ToggleButton buttonCBX24 = (ToggleButton)v.findViewById(R.id.toggleButton24);
			// Checked means 24-hour: any current format other than h12 counts as checked.
			buttonCBX24.setChecked(!MyDateUtils.getCurrentTimeFormat().equals(MyDateUtils.TimeFormat.h12));
			
			buttonCBX24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked maps to H24 and unchecked to h12, the same mapping used to set the
					// initial state above.
					_menuListener.changeDateFormat(isChecked?MyDateUtils.TimeFormat.H24:MyDateUtils.TimeFormat.h12);					
				}
			});
			
		}else if (item.getMenuType()==MenuOption.MenuType.notificationbar){
			
			layoutNotification.setVisibility(View.VISIBLE);			
			ToggleButton buttonNotification = (ToggleButton)v.findViewById(R.id.toggleButtonNotification);
			buttonNotification.setChecked(ApplicationHelper.canShowNotification());			
			
			buttonNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					_menuListener.changeNotificationOption(isChecked);
					
				}
			});


		} else if (item.getMenuType()==MenuOption.MenuType.invertbrightness){
			
			layoutInvertBrightness.setVisibility(View.VISIBLE);			
			ToggleButton buttonInvertBrightness = (ToggleButton)v.findViewById(R.id.toggleInvertBrightness);
			buttonInvertBrightness.setChecked(ApplicationHelper.isBrightnessInverted());			
			
			buttonInvertBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					_menuListener.changeInvertedBrigthtness(isChecked);
					
				}
			});


		} else {
		         // Supplies the two TextViews the switcher alternates between: centred
		         // horizontally, pinned to the top, with 18sp text.
		         ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {
		                @Override
		                public View makeView() {
	                        TextView t = new TextView(context);
	                        t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	                        t.setTextSize(18);
	                        return t;
		                }
		            };
		    
		            mSwitcher = (TextSwitcher) v.findViewById(R.id.about_textswitcher);
		            mSwitcher.setFactory(factory);
		    
		            // The platform fade animations give a cross-fade each time setText swaps the
		            // visible TextView.
		            Animation in = AnimationUtils.loadAnimation(context,
		                    android.R.anim.fade_in);
		            Animation out = AnimationUtils.loadAnimation(context, 
		                    android.R.anim.fade_out);
		    
		            mSwitcher.setInAnimation(in);
		            mSwitcher.setOutAnimation(out);
		    
		    
		            // Rebuilt on every about row. The first entry holds the app name, a line break
		            // and the version name, with " (full)" appended unless the build is lite.
		            _textList = new ArrayList<String>();
		            _textList.add(context.getResources().getString(R.string.app_name) + "\n" + ApplicationHelper.getVersionName(context)+(ApplicationSetup.isLite(getContext())?"":" (full)"));
		            _textList.add("by Example Studio");
		            _textList.add("contact@studio.example");		            		            
		     		            
			

					// Each tick shows the current text first and then advances the counter. With
					// three texts and mCounter at 2, the third text is shown and the counter goes
					// back to 0.
					mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							
									try {
										updateAbout();									
										// cycle through the about texts
										if (mCounter + 1 < _textList.size()) {
											mCounter += 1;
										} else {
											mCounter = 0;
										}
										// Only one tick is ever pending on this handler, so each
										// text stays up for 6000 ms (6 s) before the next one. The
										// cycle ends once the row has left its window.
										if (!mHandler.hasMessages(1) && mSwitcher.getWindowToken() != null) {
											mHandler.sendEmptyMessageDelayed(1, 6000);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
				

						}
					};

					// Message code 1 marks a pending tick. The first tick is queued 1 ms out, so
					// the first text appears almost at once instead of after the 6 s interval.
					if (!mHandler.hasMessages(1)) {
						mHandler.sendEmptyMessageDelayed(1, 1);
					}
							    
		}
        

		return v;
	}

}
