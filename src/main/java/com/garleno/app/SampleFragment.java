/*
 * Shows the label passed in the fragment's arguments, then starts a background counter that
 * rewrites that label about every half second. The worker thread sends an increasing number to a
 * Handler created on the main thread, and that Handler puts the number into the label. The isload
 * flag stops a second counter from starting when onViewCreated runs again on the same instance.
 */
package com.garleno.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SampleFragment extends Fragment {
    private TextView labelText;
    /**
     * Set once the counter thread has started, so later calls to onViewCreated on this instance
     * build a thread but never start it.
     */
    private boolean isload=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sample, container, false);

        labelText = (TextView) v.findViewById(R.id.label_text);
        // The fragment must be created with arguments holding "label", since getArguments()
        // returns null when no arguments were set.
        String label = getArguments().getString("label");
        labelText.setText(label);

        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A Handler built with no Looper binds to the calling thread's Looper, here the main
        // thread, so handleMessage may touch views; msg.obj is the counter value, for example 3
        // after about one second.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                TextView labelText = (TextView) view.findViewById(R.id.label_text);
                labelText.setText(msg.obj.toString());
            }
        };

        Thread thread = new Thread() {
            int tt = 0;
            @Override
            public void run() {
                // The loop has no exit; an interrupt only prints a stack trace, and counting goes
                // on as 1, 2, 3, … every 500 ms.
                while (true) {
                    tt++;
                    Message msg = handler.obtainMessage(1, tt);
                    handler.sendMessage(msg);
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


            if (!isload) {
                // Priority 3 is below Thread.NORM_PRIORITY (5), so the counter yields to
                // normal-priority work.
                thread.setPriority(3);
                thread.start();
                isload = true;
            }
        }
}
