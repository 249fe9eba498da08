/*
 * Feeds a two-level menu to an expandable list. Group titles come from a list, and each group's
 * children are looked up in a map keyed by that group's title. Child rows show their title with an
 * icon chosen by the child's position within its group, and group rows show only the title. Every
 * child lookup goes from groupTitles to childTitles, so each title in the list needs a matching
 * map entry.
 */
package app.diary.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortenix.integrapp.R;

import java.util.List;
import java.util.Map;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {

    private List<String> groupTitles;
    private Map<String, List<String>> childTitles;
    private Activity activity;

    public MenuExpandableAdapter(Activity activity, List<String> listTitles, Map<String, List<String>> listChild){
        this.activity = activity;
        groupTitles = listTitles;
        childTitles = listChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group's title, then that title's child list, then the child at
        // childPosition.
        return this.childTitles.get(this.groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, so the same child position in two groups shares an
        // id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childTitle = (String) getChild(groupPosition, childPosition);

        LayoutInflater inflater = activity.getLayoutInflater();

        // A row is inflated only when no recycled view is given; otherwise the text is set again
        // on the reused row.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.child_item, null);

        TextView txtSubMenu=convertView.findViewById(R.id.sub_menu);
        txtSubMenu.setText(childTitle);

        ImageView imagen=convertView.findViewById(R.id.icon_menu);
        // The icon follows position, not title: positions 0 to 5 each map to a drawable, and
        // positions 2 and 5 share the same one.
        switch (childPosition){
            case 0:
                imagen.setImageDrawable(activity.getResources().getDrawable(R.drawable.cita));
                break;
            case 1:
                imagen.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_recordatorio));
                break;
            case 2:
                imagen.setImageDrawable(activity.getResources().getDrawable(R.drawable.registro));
                break;
            case 3:
                imagen.setImageDrawable(activity.getResources().getDrawable(R.drawable.plan));
                break;
            case 4:
                imagen.setImageDrawable(activity.getResources().getDrawable(R.drawable.consejos));
                break;
            case 5:
                imagen.setImageDrawable(activity.getResources().getDrawable(R.drawable.registro));
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childTitles.get(this.groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates through the system layout inflater only when no recycled view is given, then
        // sets the title text.
        final String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, null);
        }
        TextView txtMainMenu=convertView.findViewById(R.id.main_menu);
        txtMainMenu.setText(groupTitle);
        ImageView imagen=convertView.findViewById(R.id.icon_menu);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
