/*
 * Single callback receiving the submitted form's content as one string.
 */
package net.garrimex.ui.listener;

/**
 * Set by the host in Const; called when a form the bot asked for has been submitted.
 */
public interface OnSpecificFormSubmittedCallback {

    void onFormSubmitted(String formContent);
}
