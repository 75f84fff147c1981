/*
 * Three parallel arrays keep the columns in step: names holds the pick for each level, levels the
 * parsed options for each level, and listViews the columns. showLevel fills one column, checks the
 * entry whose name matches names[level], then recurses into the next level with that entry's child
 * JSON, so one call rebuilds every column below it. A tap stores the tapped name, blanks every
 * lower name and rebuilds from the next level down, so lower columns fall back to their first
 * entry. Levels at or past cascadeNum are hidden and end with an empty name.
 */
package com.cyviro.xfk.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.entity.AreaEntity;
import com.cyviro.xfk.entity.CascadingEntity;
import com.cyviro.xfk.entity.CityListEntity;
import com.cyviro.xfk.entity.ProvinceEntity;
import com.cyviro.xfk.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选多级标签：最多三列，省、市、区，每列是上一列所选项的下级。选项 JSON 形如
 * [{"provinceName":"广东","citites":[{"cityName":"广州","areas":[{"areaName":"天河"}]}]}]
 * （ProvinceEntity、CityListEntity、AreaEntity）。
 * 每列预选传入的名称，名称不在该列时选第一项；点“确定”回调三列所选（未用到的列为 ""）。
 */
public class CascadingPopWin extends PopupWindow {

    /**
     * Receives names[0], names[1] and names[2] as they stand when OK is tapped.
     */
    public interface CascadingCallback {
        void enter(String firstName, String secondName, String thirdName);
    }

    private static final int MAX_LEVEL = 3;

    private final Context context;
    /**
     * The number of visible levels. Values above 3 act like 3, and 0 or less hides every column.
     */
    private final int cascadeNum;
    /**
     * The current pick for each level. It is seeded from the constructor arguments and is used as
     * the preferred match whenever a column is rebuilt.
     */
    private final String[] names = new String[MAX_LEVEL];
    private final ListView[] listViews = new ListView[MAX_LEVEL];
    private final List<List<CascadingEntity>> levels = new ArrayList<List<CascadingEntity>>();
    private TextView titleTv;

    public CascadingPopWin(Context context, int cascadeNum, String firstName, String secondName,
                           String thirdName, final CascadingCallback callback) {
        // Being focusable, together with the non-null background set next, lets the back key and
        // taps outside close the window.
        super(LayoutInflater.from(context).inflate(R.layout.pop_cascading, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        this.context = context;
        this.cascadeNum = cascadeNum;
        names[0] = firstName;
        names[1] = secondName;
        names[2] = thirdName;
        View view = getContentView();
        titleTv = (TextView) view.findViewById(R.id.cascading_title_tv);
        listViews[0] = (ListView) view.findViewById(R.id.cascading_first_lv);
        listViews[1] = (ListView) view.findViewById(R.id.cascading_second_lv);
        listViews[2] = (ListView) view.findViewById(R.id.cascading_third_lv);
        for (int i = 0; i < MAX_LEVEL; i++) {
            levels.add(new ArrayList<CascadingEntity>());
            // Copied into a final local because the anonymous listener must capture a fixed level,
            // not the loop variable.
            final int level = i;
            // Single-choice mode is what draws the radio mark that showLevel sets with
            // setItemChecked.
            listViews[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listViews[i].setVisibility(i < cascadeNum ? View.VISIBLE : View.GONE);
            listViews[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // levels.get(level) is the same list the column's adapter was built from, so
                    // position points at the tapped entry.
                    CascadingEntity entity = levels.get(level).get(position);
                    names[level] = entity.cascadeName;
                    // 下级改选新项的第一项
                    for (int j = level + 1; j < MAX_LEVEL; j++) {
                        names[j] = "";
                    }
                    // Example: tapping a city in column 1 rebuilds column 2 from that city's areas
                    // JSON. Because names[2] is now blank, no area matches it, so the first area
                    // is checked.
                    showLevel(level + 1, entity.cascadeList);
                }
            });
        }
        view.findViewById(R.id.cascading_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.cascading_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At this point an empty name means the level was unused or had no options.
                dismiss();
                callback.enter(names[0], names[1], names[2]);
            }
        });
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    /**
     * 设置第一列的选项（标签的 tagOption），并依次填好下级各列。
     */
    public void setCityData(String json) {
        // Must be called before any column has options. The constructor only creates empty lists
        // and sets no adapters.
        showLevel(0, json);
    }

    private void showLevel(int level, String json) {
        // Stops the recursion after the third column.
        if (level >= MAX_LEVEL) {
            return;
        }
        List<CascadingEntity> entities = levels.get(level);
        // The list is cleared in place and a new adapter is set below, so the click handler always
        // reads the options currently shown.
        entities.clear();
        if (level < cascadeNum) {
            entities.addAll(parse(json, level));
        }
        // Stays 0 when no name matches, which checks the first option. If names repeat, the last
        // match wins.
        int checked = 0;
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < entities.size(); i++) {
            titles.add(entities.get(i).cascadeName);
            if (entities.get(i).cascadeName.equals(names[level])) {
                checked = i;
            }
        }
        listViews[level].setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, titles));
        // An empty column passes "" down, so every lower column is emptied as well.
        String next = "";
        if (entities.isEmpty()) {
            names[level] = "";
        } else {
            names[level] = titles.get(checked);
            next = entities.get(checked).cascadeList;
            // setSelection scrolls the checked row into view.
            listViews[level].setItemChecked(checked, true);
            listViews[level].setSelection(checked);
        }
        showLevel(level + 1, next);
    }

    /**
     * 一列的选项：名称及其下级列表的 JSON。
     */
    private static List<CascadingEntity> parse(String json, int level) {
        List<CascadingEntity> list = new ArrayList<CascadingEntity>();
        // Null or blank JSON gives an empty column instead of a parse attempt.
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        try {
            if (level == 0) {
                // Each level parses its own entity type. The children come back as JSON text,
                // citites for a province and areas for a city, and are parsed again when the next
                // column is built.
                for (ProvinceEntity province : JSONHelper.parseCollection(json, ArrayList.class, ProvinceEntity.class)) {
                    list.add(entity(province.provinceName, province.citites));
                }
            } else if (level == 1) {
                for (CityListEntity city : JSONHelper.parseCollection(json, ArrayList.class, CityListEntity.class)) {
                    list.add(entity(city.cityName, city.areas));
                }
            } else {
                for (AreaEntity area : JSONHelper.parseCollection(json, ArrayList.class, AreaEntity.class)) {
                    // Areas are the last level, so they get no children.
                    list.add(entity(area.areaName, ""));
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static CascadingEntity entity(String name, String children) {
        CascadingEntity entity = new CascadingEntity();
        // Null name and children become "". This keeps the equals call in showLevel and the blank
        // check in parse from ever seeing null.
        entity.cascadeName = name == null ? "" : name;
        entity.cascadeList = children == null ? "" : children;
        return entity;
    }
}
