/*
 * Runs view updates on the handler's thread. Message 1 refreshes the content, and message 2
 * reloads the app list and notifies the adapter.
 */
package cn.domob.exchange.view;

import android.os.Handler;
import android.os.Message;

final class ViewHandler extends Handler {

        private AppExchangeView view;


        ViewHandler(AppExchangeView view) {
            this.view = view;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                view.refreshContent();
                break;
            case 2:
                // Skipped until an adapter is set.
                if (view.adapter != null) {
                    view.updateAppList();
                    view.adapter.notifyDataSetChanged();
                }
                break;
            }
            super.handleMessage(msg);
        }
    }
