/*
 * Parses a packed string of game records into a list of field maps, then binds one map to each
 * inflated game_listview row. The constructor does all of the parsing once, so getCount and
 * getView only read gameList. The expired flag is fixed at construction and blanks the tip on
 * every row. Each record's status decides which of two views is given a result color.
 */
package emit.betblue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapter extends BaseAdapter {

    /**
     * When true, getView clears the tip text on every row. The constructor always overwrites this
     * initial value.
     */
    boolean expired = true;
    Context context;

    ArrayList<HashMap<String, String>> gameList = new ArrayList<>();

    LayoutInflater inflater;

    public CustomAdapter(Context context, String gamesToBet, boolean expiry) {

        this.context = context;
        expired = expiry;

        // Records are separated by '#' and fields by ','. For example "a_logo,X,18:00,H,1.5,A,T,1"
        // yields logo "a_logo", country "X", game_time "18:00", home_team "H", odd "1.5",
        // away_team "A", tip "T" and status "1". Fields past the eighth are ignored, and a shorter
        // record simply lacks the later keys.
        for (String game : gamesToBet.split("#")) {

            String[] gameData = game.split(",");

            HashMap<String, String> map = new HashMap<>();

            for (int i = 0; i < gameData.length; i++) {

                if (i == 0) {
                    // Spaces, newlines and tabs are stripped because getView looks up this value
                    // by name as a drawable resource.
                    String cleanLogo = gameData[i].replaceAll("[\\n\\s\\t]", "");
                    map.put("logo", cleanLogo);
                }

                if (i == 1) {
                    map.put("country", gameData[i]);
                }

                if (i == 2) {
                    map.put("game_time", gameData[i]);
                }

                if (i == 3) {
                    map.put("home_team", gameData[i]);
                }

                if (i == 4) {
                    map.put("odd", gameData[i]);
                }

                if (i == 5) {
                    map.put("away_team", gameData[i]);
                }

                if (i == 6) {
                    map.put("tip", gameData[i]);
                }

                if (i == 7) {
                    map.put("status", gameData[i]);
                }

            }

            gameList.add(map);
        }

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {

        // A fresh row is inflated for every position; the view passed in is not reused.
        view = inflater.inflate(R.layout.game_listview, null);

        ImageView logo = view.findViewById(R.id.logo);
        TextView country = view.findViewById(R.id.country);
        TextView gameTime = view.findViewById(R.id.game_time);
        TextView homeTeam = view.findViewById(R.id.home_team);
        TextView odd = view.findViewById(R.id.odd);
        TextView awayTeam = view.findViewById(R.id.away_team);
        TextView tip = view.findViewById(R.id.tip);

        logo.setImageResource(context.getResources().getIdentifier( gameList.get(index).get("logo"), "drawable", "emit.betblue"));
        country.setText( gameList.get(index).get("country"));
        gameTime.setText( gameList.get(index).get("game_time"));
        homeTeam.setText( gameList.get(index).get("home_team"));
        odd.setText( gameList.get(index).get("odd"));
        awayTeam.setText( gameList.get(index).get("away_team"));
        tip.setText( gameList.get(index).get("tip"));

        // This runs after the tip has been set, so an expired adapter still shows the row but
        // without its tip.
        if (expired) {
            tip.setText("");
        }

        // Status "0" keeps the layout's default colors. Status "1" colors the odd with colorWin,
        // and any other value colors the tip with colorLost.
        if( gameList.get(index).get("status").equals("0") ) {

        }

        else {

            if( gameList.get(index).get("status").equals("1") ) {
                int id = context.getResources().getIdentifier("colorWin", "color", "emit.betblue");
                odd.setTextColor( context.getResources().getColor(id) );
            } else {
                int id = context.getResources().getIdentifier("colorLost", "color", "emit.betblue");
                tip.setTextColor( context.getResources().getColor(id) );
            }
        }

        return view;
    }
}
