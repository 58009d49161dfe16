package com.example.fz_video_player_plugin.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

/** A dialog with a title and a list; picking an item closes it and hands the item's index on. */
class SwitchVideoTypeDialog(context: Context) : Dialog(context) {
    private val titleView = TextView(context)
    private val listView = ListView(context)

    init {
        // Single choice, so the current item shows as checked.
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(listView)
        })
    }

    /** Lists the items with the current one marked; onPick gets the index picked. */
    fun initList(title: String, items: List<String>?, current: String?, onPick: (Int) -> Unit) {
        // Null items give an empty list.
        val labels = items.orEmpty()
        titleView.text = title
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, labels)
        // The current item is found by equal label; the first match is the one checked.
        listView.setItemChecked(labels.indexOf(current), true)
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            onPick(position)
        }
    }
}
