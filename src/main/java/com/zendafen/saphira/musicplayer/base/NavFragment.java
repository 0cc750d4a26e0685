package com.zendafen.saphira.musicplayer.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

/**
 * One tab of BaseActivity. Inflates the tab layout, which holds the tab's toolbar and a
 * NavHostFragment running the tab's own navigation graph.
 */
public class NavFragment extends Fragment {
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_TOOLBAR_ID = "toolbar_id";
    private static final String ARG_NAV_HOST_ID = "nav_host_id";

    public static NavFragment newInstance(int layout, int toolbarId, int navHostId) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        args.putInt(ARG_TOOLBAR_ID, toolbarId);
        args.putInt(ARG_NAV_HOST_ID, navHostId);
        NavFragment fragment = new NavFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavController navController = getNavController();
        Toolbar toolbar = view.findViewById(requireArguments().getInt(ARG_TOOLBAR_ID));
        if (navController != null && toolbar != null) {
            // Shows the up arrow on every screen below the tab's start screen; it goes back one
            // screen inside this tab.
            NavigationUI.setupWithNavController(toolbar, navController);
        }
    }

    /**
     * Goes back to the start screen of this tab.
     */
    public void popToRoot() {
        NavController navController = getNavController();
        if (navController == null) {
            return;
        }
        navController.popBackStack(navController.getGraph().getStartDestination(), false);
    }

    /**
     * Goes back one screen inside this tab. Returns false when the tab already shows its start
     * screen, so the caller handles Back itself.
     */
    public boolean onBackPressed() {
        NavController navController = getNavController();
        if (navController == null) {
            return false;
        }
        NavDestination current = navController.getCurrentDestination();
        if (current == null || current.getId() == navController.getGraph().getStartDestination()) {
            return false;
        }
        return navController.popBackStack();
    }

    /**
     * The controller of the tab's NavHostFragment, or null before the tab's view exists.
     */
    @Nullable
    private NavController getNavController() {
        if (getArguments() == null || !isAdded()) {
            return null;
        }
        Fragment navHost = getChildFragmentManager().findFragmentById(getArguments().getInt(ARG_NAV_HOST_ID));
        if (navHost instanceof NavHostFragment) {
            return ((NavHostFragment) navHost).getNavController();
        }
        return null;
    }
}
