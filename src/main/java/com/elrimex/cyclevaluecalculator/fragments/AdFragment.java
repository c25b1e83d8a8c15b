/*
 * Dialog fragment that shows one advertisement image per display and rotates through a list of ads
 * across displays by storing the last shown index in the default shared preferences.
 * onCreateDialog builds an untitled dialog with a transparent background, onCreateView inflates
 * the ad layout, and onViewCreated fills the ad list, advances the stored index, shows that ad and
 * wires the click handlers. Tapping the image runs an AsyncAdClick task, which reads adArray and
 * currentAdIndex from the fragment and opens the ad's address as a web page or an email. Tapping
 * any of the four padding areas or the close button dismisses the dialog.
 */
package com.elrimex.cyclevaluecalculator.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.elrimex.cyclevaluecalculator.R;

import java.util.ArrayList;

/**
 * Shows advertisements in rotation
 */
public class AdFragment extends DialogFragment {

    /**
     * Filled in onViewCreated; the index stored in preferences refers to positions in this list.
     */
    private ArrayList<Ad> adArray = new ArrayList<Ad>();     //array of ads
    /**
     * Index of the ad currently shown, set in onViewCreated and read later by AsyncAdClick when
     * the image is tapped.
     */
    private int currentAdIndex;

    public static AdFragment newInstance() {
        AdFragment adFragment = new AdFragment();
        return adFragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public AdFragment() {}

    /***
     * Ad object
     */
    private class Ad {

        /**
         * Drawable resource id passed to setImageResource.
         */
        public int image;               //The image of the ad
        /**
         * A value without '@' is opened as a web URL; a value with '@' is parsed as
         * mailbox?subject=...&body=... by AsyncAdClick.
         */
        public String address;          //The website address or email address of the person/company

        Ad(int _image, String _address) {
            this.image = _image;
            this.address = _address;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adArray.add(new Ad(R.drawable.cvc_ads_cvc_desktop, "http://www.adsite.example/apps"));

        //Ads system implementation
        //Get stored shared preferences value for [currentAdIndex]
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        // -1 is the default when nothing is stored yet, so the increment below gives 0 on the
        // first display.
        currentAdIndex = pref.getInt("currentAdIndex", -1);
        // Advance to the next ad; with one ad in the list, a stored 0 becomes 1, which is out of
        // range and is reset to 0 below.
        currentAdIndex++;

        if(currentAdIndex == -1 || currentAdIndex >= adArray.size()) {  //If -1 or index > number of index in array, reset
            currentAdIndex = 0;
        }

        //Update shared preferences value for currentAdIndex
        pref.edit().putInt("currentAdIndex", currentAdIndex).apply();

        //Set up the view
        final ImageView ad = (ImageView) view.findViewById(R.id.imageAd);
        ad.setImageResource(adArray.get(currentAdIndex).image);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doInBackground ignores the string passed to execute and uses currentAdIndex
                // instead.
                AsyncAdClick adClick = new AsyncAdClick();
                adClick.execute("fill this in when endpoint is implemented");  //TODO: fill this in when endpoint is implemented
            }
        });

        // The padding views around the image act as the area outside the ad, so a tap there closes
        // the dialog.
        final LinearLayout paddingLeft = (LinearLayout) view.findViewById(R.id.paddingLeft);
        paddingLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final LinearLayout paddingRight = (LinearLayout) view.findViewById(R.id.paddingRight);
        paddingRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final LinearLayout paddingTop = (LinearLayout) view.findViewById(R.id.paddingTop);
        paddingTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final LinearLayout paddingBottom = (LinearLayout) view.findViewById(R.id.paddingBottom);
        paddingBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final ImageView close = (ImageView) view.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog gets no title bar and a transparent window background, so only the layout's
        // own drawing is visible.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_ad);
        dialog.show();
        return dialog;
    }

    /**
     * Declared as an inner class so it can read the fragment's adArray and currentAdIndex and call
     * startActivity.
     */
    public class AsyncAdClick extends AsyncTask<String, Void, Ad> {

        @Override
        protected void onPreExecute() {}

        @Override
        public Ad doInBackground(String... str) {
            Ad ad = adArray.get(currentAdIndex);
            return ad;
        }

        @Override
        protected void onPostExecute(Ad ad){
            Intent intent;
            // The presence of '@' decides the action: no '@' opens the address with ACTION_VIEW.
            if (ad.address.indexOf('@') == -1){
                //If we have a web URL
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.address));
                startActivity(intent);
            } else {
                //If we have an email
                String to = ad.address.substring(0, ad.address.indexOf('?'));      //Get email
                // For mailbox?subject=Hi&body=Yo: to is the text before '?'; subject starts 8
                // characters after "subject=" begins (its length) and ends at '&', giving Hi; body
                // starts 5 characters after "body=" (its length), giving Yo.
                String subject = ad.address.substring(ad.address.indexOf("subject=") + 8, ad.address.indexOf('&'));  //Get subject line
                String body = ad.address.substring(ad.address.indexOf("body=") + 5, ad.address.length());  //Get body text

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                String[] addressString = new String[]{to};
                intent.putExtra(Intent.EXTRA_EMAIL, addressString);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                // The chooser lets the user pick which app handles the send intent.
                startActivity(Intent.createChooser(intent, "Send Email"));       //Call up email application
            }
        }
    }
}
