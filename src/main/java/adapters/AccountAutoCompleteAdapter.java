/*
 * Suggests songs for a search field. Its Filter scans PlayerActivities.songsList for titles that
 * contain the typed text, ignoring case, and builds one map per match. publishResults then swaps
 * that list in as the adapter's rows. getView shows each map's title in a one-line dropdown row,
 * and convertResultToString puts that title into the field when a suggestion is picked. The list
 * is read afresh on every filter pass, so suggestions follow whichever songsList is loaded at that
 * moment. performFiltering runs on the Filter's worker thread and publishResults runs on the UI
 * thread.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evnovia.musixequ.PlayerActivities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Suggestions for the song search: the songs of PlayerActivities.songsList whose title contains
 * the typed text, ignoring case. Each is a map of "title" and "song_position", the song's index in
 * songsList.
 */
public class AccountAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    /**
     * publishResults replaces this list as a whole and never edits it in place. It starts empty,
     * so getCount is 0 before the first filter pass.
     */
    private List<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

    public AccountAutoCompleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public HashMap<String, String> getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when no recycled row is given. The cast below relies on the root
            // of the platform one-line dropdown layout being a TextView.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).get("title"));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults treats
                // the same as no matches.
                if (constraint != null) {
                    List<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
                    String text = constraint.toString().toLowerCase();
                    // song_position is an index into the current songsList, so it stays meaningful
                    // only until loadSongs replaces that list. For example, typing "SON" is
                    // lowered to "son" and matches "My Song" through "my song".
                    for (int i = 0; i < PlayerActivities.songsList.size(); i++) {
                        String title = PlayerActivities.songsList.get(i).getTitle();
                        if (title.toLowerCase().contains(text)) {
                            HashMap<String, String> song = new HashMap<String, String>();
                            song.put("title", title);
                            song.put("song_position", String.valueOf(i));
                            songs.add(song);
                        }
                    }
                    filterResults.values = songs;
                    filterResults.count = songs.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no matches, resultList keeps its previous rows and observers are told the
                // data is invalid rather than changed.
                if (results != null && results.count > 0) {
                    resultList = (List<HashMap<String, String>>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking a suggestion fills the field with the song title rather than the map's
                // toString.
                return ((HashMap<String, String>) resultValue).get("title");
            }
        };
    }
}
