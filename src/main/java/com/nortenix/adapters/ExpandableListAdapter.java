/*
 * Feeds a two-level navigation menu to an ExpandableListView. menu holds the group titles in
 * order, and menuColletion maps each title to its child labels. A child is found by looking up its
 * group title in the map and then taking it by position. Each child row gets an icon chosen only
 * by its position within the group. Group and child ids are the raw positions.
 */
package com.nortenix.adapters;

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

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Every title in menu must be a key here; for a missing key the lookup returns null, and
     * getChild and getChildrenCount then fail.
     */
    private Map<String, List<String>> menuColletion;
    private List<String> menu;

    public ExpandableListAdapter(Activity context, List<String> menu,
                                 Map<String, List<String>> menuColletion) {
        this.context = context;
        this.menuColletion = menuColletion;
        this.menu = menu;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menuColletion.get(menu.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String menus = (String) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        // The layout is inflated only when no recycled view is supplied; the label and icon are
        // set on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item, null);
        }

        TextView submenu = convertView.findViewById(R.id.sub_menu);

        submenu.setText(menus);

        ImageView iconMenu = convertView.findViewById(R.id.icon_menu);
        // Icons follow position, not group: position 2 shows perfil in every group, and positions
        // 4 and 7 share registro. Positions beyond 7 set no icon, so a recycled view keeps
        // whatever image it last showed.
        switch (childPosition) {
            case 0:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_diarioalim));
                break;
            case 1:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.cita));
                break;
            case 2:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.perfil));
                break;
            case 3:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_recordatorio));
                break;
            case 4:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.registro));
                break;
            case 5:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.plan));
                break;
            case 6:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.consejos));
                break;
            case 7:
                iconMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.registro));
                break;
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return menuColletion.get(menu.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menu.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return menu.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, null);
        }
        // The group row only sets its title; the icon view is looked up but left as the layout or
        // last binding set it.
        TextView item = convertView.findViewById(R.id.main_menu);

        item.setText(groupName);

        ImageView iconMenu = convertView.findViewById(R.id.icon_menu);

        return convertView;
    }

    /**
     * Ids are positions, which stay stable only while the menu lists are not changed after the
     * adapter is built.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
