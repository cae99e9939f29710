/*
 * Static helpers that change which fragment fills R.id.main_container of the hosting MainActivity.
 * Each caller passes a Context that must be that activity, since every method casts it and would
 * throw ClassCastException otherwise. addFragment and replaceFragment push their transaction onto
 * the back stack, which lets goBackFragment pop the most recent one.
 */
package com.garnerel.nationalsongs.music_player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garnerel.nationalsongs.R;

public class Activities {

    /**
     * Stacks the new fragment over whatever is in the container. The old one stays attached
     * underneath.
     */
    public static void addFragment (Context context, Fragment fragment){
        MainActivity mainActivity = (MainActivity) context;
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.main_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    public static void replaceFragment(Context context, Fragment fragment){
        MainActivity mainActivity = (MainActivity) context;
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        // Replace removes the current fragment from the container, but the back-stack entry lets a
        // pop bring it back.
        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }



    /**
     * Does nothing when the back stack is empty.
     */
    public  static void goBackFragment(Context context){
        MainActivity mainActivity = (MainActivity) context;
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        FragmentManager manager = mainActivity.getSupportFragmentManager();
        // Pops the top entry, so an album opened from the home tabs returns to them.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }
}
