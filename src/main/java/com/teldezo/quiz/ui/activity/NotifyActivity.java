/*
 * Notification screen with two tabs, new games and completed games, each backed by a
 * NotifyFragment created once with a type string. The tab buttons swap which fragment fills the
 * container and disable the button of the active tab; the screen opens on new games.
 */
package com.teldezo.quiz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.teldezo.quiz.R;
import com.teldezo.quiz.ui.fragment.NotifyFragment;
import com.common.log.ErrorLogger;

public class NotifyActivity extends BaseActivity {

	private static final String logTag = NotifyActivity.class.getSimpleName();

	//LOAD NOTIFY 
	private Button newGameButton = null;
	private Button completedGameButton = null;
	
	private NotifyFragment newGameFragment = null;
	private NotifyFragment completedGameFragment = null;

	/**
	 * Fragment most recently placed in the container, reused by the replace call.
	 */
	private Fragment currentFragment = null;
	
	// 1 = new games, 2 = completed games
	private void showFragment(int notifyType) {
		// Type 1 selects new games and 2 selects completed games; any other value leaves
		// currentFragment and both buttons unchanged but still replaces the container with it.
		try {
			if (notifyType == 2) {
				currentFragment = completedGameFragment;
				newGameButton.setEnabled(true);
				completedGameButton.setEnabled(false);
			} else if (notifyType == 1) {
				currentFragment = newGameFragment;
				newGameButton.setEnabled(false);
				completedGameButton.setEnabled(true);
			}
			// Both fragment instances are reused, so each tab switch reattaches a previously
			// created fragment rather than a new one.
			getSupportFragmentManager().beginTransaction().replace(R.id.app__notify_fragment, currentFragment).commit();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "updateFragment", e);
		}
	}

	private void initView() {
		try {
			findViewById(R.id.app__notify_back).setOnClickListener(this);

			newGameButton = (Button) findViewById(R.id.app__notify_new_game);
			newGameButton.setOnClickListener(this);
			completedGameButton = (Button) findViewById(R.id.app__notify_completed_game);
			completedGameButton.setOnClickListener(this);
			
			// Created before showFragment runs, which relies on both being non-null.
			newGameFragment = new NotifyFragment("NEW_GAME");
			completedGameFragment = new NotifyFragment("COMPLETED_GAME");
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "initView", e);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			int id = v.getId();
			if (id == R.id.app__notify_new_game) {
				showFragment(1);
			} else if (id == R.id.app__notify_completed_game) {
				showFragment(2);
			} else if (id == R.id.app__notify_back) {
				finish();
			}
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "onClick", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.app__notify_activity);

			initView();
			// New games is the default tab.
			showFragment(1);
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "onCreate", e);
		}
	}
}
