/*
 * Delivers the loaded list of contacts to the listener that asked for them.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.share.user.Contact;

import java.util.List;

public interface ContactManagerCallback
{
    void onContactsLoaded(List<Contact> data);
}
