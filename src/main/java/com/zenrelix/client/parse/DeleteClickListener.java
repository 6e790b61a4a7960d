/*
 * Callback taking one int, the row position, and returning nothing.
 */
package com.zenrelix.client.parse;

/**
 * Told which row's delete button was tapped.
 */
public interface DeleteClickListener {

    void onDeleteBtnClick(int position);
}
