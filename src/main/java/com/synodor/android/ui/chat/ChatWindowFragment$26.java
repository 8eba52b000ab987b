package com.synodor.android.ui.chat;

/**
 * Runnable that only redraws the fragment's chat list. Run it on the main thread, since list
 * adapters expect changes there.
 */
class ChatWindowFragment$26 implements Runnable {
   final ChatWindowFragment fragment;

   ChatWindowFragment$26(ChatWindowFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.adapter.notifyDataSetChanged();
   }
}
