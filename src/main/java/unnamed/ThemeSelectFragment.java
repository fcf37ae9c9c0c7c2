package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnevia.bjlhdx.R;

/** Lists the themes of theme_configuration; the chosen one is stored and opens at the next start. */
public class ThemeSelectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] names = getResources().getStringArray(R.array.theme_names);
        final String[] modes = getString(R.string.theme_configuration).split(",");
        String[] items = new String[modes.length];
        ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < modes.length; i++) {
            items[i] = names[Integer.parseInt(modes[i].trim())];
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, items));
        for (int i = 0; i < modes.length; i++) {
            list.setItemChecked(i, Integer.parseInt(modes[i].trim()) == ThemeSettings.getThemeMode(getActivity()));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeSettings.setThemeMode(getActivity(), Integer.parseInt(modes[position].trim()));
            }
        });
        return list;
    }
}
