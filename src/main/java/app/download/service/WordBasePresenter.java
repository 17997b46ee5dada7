/*
 * Adds nothing to BaseActivityPresenter beyond a constructor passing the activity up, leaving the
 * view type unset.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialog.BaseActivityPresenter;

public class WordBasePresenter extends BaseActivityPresenter{
    public WordBasePresenter(AppCompatActivity activity) {
        super(activity);
    }
}
