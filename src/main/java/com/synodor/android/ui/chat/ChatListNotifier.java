/*
 * Refreshes the fragment's message list each time it runs, by telling the adapter its data
 * changed.
 */
package com.synodor.android.ui.chat;

class ChatListNotifier implements Runnable {
   final ChatWindowFragment fragment;

   ChatListNotifier(ChatWindowFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.adapter.notifyDataSetChanged();
   }
}
