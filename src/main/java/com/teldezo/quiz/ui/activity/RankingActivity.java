/*
 * Shows one of three ranking lists in a single fragment container, switched by three tab buttons.
 * initView wires the back button and the tab buttons to this activity's click handler and builds
 * one RankingFragment per list. onCreate then calls showFragment with 1, so the week list is on
 * screen first. Each tab click maps its view id to 1, 2 or 3. showFragment swaps the matching
 * fragment into the container and disables only the button of the list being shown.
 */
package com.teldezo.quiz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.ui.fragment.RankingFragment;

public class RankingActivity extends BaseActivity {

    private final static String logTag = RankingActivity.class.getSimpleName();

    private Button         weekButton      = null;
    private Button         monthButton     = null;
    private Button         overallButton   = null;
    // Fragment
    private RankingFragment monthFragment  = null;
    private RankingFragment overallFragment= null;
    private RankingFragment weekFragment   = null;
    /**
     * The fragment last placed in the container. The three list fragments are built once in
     * initView and reused on every switch, so switching tabs never creates new instances.
     */
    private Fragment       currentFragment = null;


// Initialize

    private void initView() {
        // Must run after setContentView and before showFragment, because showFragment reads the
        // buttons and fragments assigned here.
        try {
            findViewById( R.id.app__ranking_back )      .setOnClickListener( this );
            weekButton      = findViewById( R.id.app__ranking_week );
            weekButton   .setOnClickListener( this );
            monthButton     = findViewById( R.id.app__ranking_month );
            monthButton  .setOnClickListener( this );
            overallButton   = findViewById( R.id.app__ranking_overall );
            overallButton.setOnClickListener( this );
            // The constructor arguments 1, 2 and 3 line up with the numbers that showFragment and
            // onClick use for the week, month and overall tabs.
            weekFragment    = new RankingFragment( 1 );
            monthFragment   = new RankingFragment( 2 );
            overallFragment = new RankingFragment( 3 );
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "initView", e );
        }
    }

    private void showFragment(int rankingFrom) {
        try {
            // Case order does not matter here. The value 2 still selects the month list although
            // its label comes after default, and any value other than 1 or 2, such as 0 or 7,
            // lands in the overall branch.
            switch ( rankingFrom ) {
                case 1:
                    currentFragment = weekFragment;
                    weekButton   .setEnabled( false );
                    monthButton  .setEnabled( true );
                    overallButton.setEnabled( true );
                    break;
                case 3:
                default:
                    currentFragment = overallFragment;
                    weekButton   .setEnabled( true );
                    monthButton  .setEnabled( true );
                    overallButton.setEnabled( false );
                    break;
                case 2:
                    currentFragment = monthFragment;
                    weekButton   .setEnabled( true );
                    monthButton  .setEnabled( false );
                    overallButton.setEnabled( true );
                    break;
            }
            // replace removes whatever fragment the container holds and adds the chosen one;
            // commit schedules that change.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace( R.id.app__ranking_fragment, currentFragment )
                    .commit();
        } catch ( Exception e ){
            ErrorLogger.logError( logTag, "updateFragment", e );
        }
    }


// Override Methods

    @Override protected void onCreate( Bundle savedInstanceState ) {
        try {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.app__ranking_activity );
            initView();
            // Start on the week list, with the week button disabled.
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
            if ( id == R.id.app__ranking_week ) {
                showFragment( 1 );
            } else if ( id == R.id.app__ranking_month ) {
                showFragment( 2 );
            } else if ( id == R.id.app__ranking_overall ) {
                showFragment( 3 );
            } else if ( id == R.id.app__ranking_back ) {
                finish();
            }
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "onClick", e );
        }
    }
}
