package ocm.panorama.iptv.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The language spinner's adapter: a row per language name.
 */
public class SpinnerCountryAdapter extends ArrayAdapter<String> {
    public SpinnerCountryAdapter(Context context, List<String> countries) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
