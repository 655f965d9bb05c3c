/*
 * Shows one of three player lists in a single fragment container, chosen by three tab buttons.
 * initView wires the back button and the tab buttons to this activity's click handler and builds
 * one list fragment per tab: recent players, a paged list and a plain player list. onCreate shows
 * the recent list first. Each tab click passes 1, 2 or 3 to showFragment, which swaps the matching
 * fragment in and disables only the button of the list on screen.
 */
package com.teldezo.quiz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.ui.fragment.BaseListFragment;
import com.teldezo.quiz.ui.fragment.PagedPlayerListFragment;
import com.teldezo.quiz.ui.fragment.PlayerListFragment;
import com.teldezo.quiz.ui.fragment.RecentPlayerListFragment;

public class VersusActivity extends BaseActivity {

    private final static String logTag = VersusActivity.class.getSimpleName();

    private Button             onlineButton   = null;
    private Button             strongButton   = null;
    private Button             bookmarkButton = null;
    // Fragment
    private BaseListFragment recentFragment = null;
    private BaseListFragment pagedFragment  = null;
    private BaseListFragment bookmarkFragment = null;
    /**
     * Holds the fragment last placed in the container; the three fragments are built once and
     * reused on each switch.
     */
    private Fragment           currentFragment = null;


// Initialize

    private void initView() {
        // Must run after setContentView and before showFragment, which reads the buttons and
        // fragments set here.
        try {
            findViewById( R.id.app__versus_back )      .setOnClickListener( this );
            onlineButton    = findViewById( R.id.app__versus_online );
            onlineButton.setOnClickListener( this );
            strongButton     = findViewById( R.id.app__versus_strong );
            strongButton.setOnClickListener( this );
            bookmarkButton= findViewById( R.id.app__versus_bookmark );
            bookmarkButton.setOnClickListener( this );
            // The online button maps to the recent list, the strong button to the paged list and
            // the bookmark button to the plain player list, matching the numbers in showFragment
            // and onClick.
            recentFragment = new RecentPlayerListFragment();
            pagedFragment  = new PagedPlayerListFragment();
            bookmarkFragment = new PlayerListFragment();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "initView", e );
        }
    }

    private void showFragment(int listType) {
        try {
            // The value 2 selects the paged list although its case comes after default. Any value
            // other than 1 or 2, such as 0, lands in the bookmark branch.
            switch ( listType ) {
                case 2:
                    currentFragment = pagedFragment;
                    onlineButton.setEnabled( true );
                    strongButton.setEnabled( false );
                    bookmarkButton.setEnabled( true );
                    break;
                case 3:
                default:
                    currentFragment = bookmarkFragment;
                    onlineButton.setEnabled( true );
                    strongButton.setEnabled( true );
                    bookmarkButton.setEnabled( false );
                    break;
                case 1:
                    currentFragment = recentFragment;
                    onlineButton.setEnabled( false );
                    strongButton.setEnabled( true );
                    bookmarkButton.setEnabled( true );
                    break;
            }
            // replace swaps the container's current fragment for the chosen one; commit schedules
            // the change.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace( R.id.app__versus_fragment, currentFragment )
                    .commit();
        } catch ( Exception e ){
            ErrorLogger.logError( logTag, "updateFragment", e );
        }
    }


// Override Methods

    @Override protected void onCreate( Bundle savedInstanceState ) {
        try {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.app__versus_activity );
            initView();
            // Start on the recent list, with the online button disabled.
            showFragment( 1 );
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "onCreate", e );
        }
    }

    @Override public void onClick( View v ) {
        super.onClick( v );
        try {
            int id = v.getId();
            // Clicks from views other than these four ids do nothing here.
            if ( id == R.id.app__versus_online ) {
                showFragment( 1 );
            } else if ( id == R.id.app__versus_strong ) {
                showFragment( 2 );
            } else if ( id == R.id.app__versus_bookmark ) {
                showFragment( 3 );
            } else if ( id == R.id.app__versus_back ) {
                finish();
            }
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "onClick", e );
        }
    }
}
