/*
 * A Robolectric test of RasaChatActivity talking to the assistant server started by
 * AssistantServer.start, with the session set up through Session.phone and Session.store. A
 * question typed and sent must grow the list from one row to three, the question and the reply.
 * The reply must equal the assistant's answer, and tapping its link must open a browser Intent.
 * The exchange must also be added to the FleetServer's chatLog.
 */
package io.carx.CarX.ui.rasaChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import standin.assistant.AssistantServer;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class RasaChatActivityTest {

    /** The message box (the chat rows use the same id for their text). */
    private static EditText messageBox(View v) {
        // Rows inside the RecyclerView reuse text_content, so findViewById could return a row's
        // view. This depth-first walk skips RecyclerView subtrees and returns the first EditText
        // with that id, or null.
        if (v instanceof EditText && v.getId() == R.id.text_content) return (EditText) v;
        if (v instanceof android.view.ViewGroup && !(v instanceof RecyclerView)) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = messageBox(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A question goes to the assistant (rasa_ip), its reply shows and acts on a tap, and the exchange is logged. */
    @Test
    public void askAssistantAndFollowReply() throws Exception {
        AssistantServer assistant = AssistantServer.start();
        Session.phone();
        Session.store();
        JsonArray log = FleetServer.start().data.getAsJsonArray("chatLog");
        // Size before sending, so the wait below can tell when a new entry has been appended.
        int logged = log.size();
        RasaChatActivity chat = Robolectric.buildActivity(RasaChatActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // One row exists before anything is sent.
        assertEquals(1, list.getAdapter().getItemCount());

        String question = "How much does the renewal plan cost?";
        messageBox(chat.getWindow().getDecorView()).setText(question);
        chat.findViewById(R.id.btn_send).performClick();
        // Waits up to 50 × 100 ms for the question row and the reply row.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 3; i++) Phone.settle(100);
        assertEquals(3, list.getAdapter().getItemCount());
        // Asks the assistant directly for its answer to the same question, to compare with the
        // shown row.
        String reply = assistant.reply(question);
        assertEquals("Click here to check the price", reply);
        // Scrolling lays out position 2; findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(2);
        Phone.settle(200);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(reply, ((TextView) row.findViewById(R.id.text_content)).getText().toString());
        row.findViewById(R.id.activityNavigator).performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString(), browse.getDataString().endsWith("book-gps.html"));

        // Waits up to 30 × 100 ms; the newest entry must pair the question as msg with the reply
        // as resp.
        for (int i = 0; i < 30 && log.size() == logged; i++) Phone.settle(100);
        assertEquals(question, log.get(log.size() - 1).getAsJsonObject().get("msg").getAsString());
        assertEquals(reply, log.get(log.size() - 1).getAsJsonObject().get("resp").getAsString());
    }
}
