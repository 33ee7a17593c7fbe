/*
 * Shows the rows of the META table as a two-line list, title over value, ordered by pos, above a
 * button that hands the activity to RestartClickListener. onCreate reads every row into metas
 * once, then closes the cursor and the database before setting MetaAdapter. MetaAdapter binds rows
 * from that in-memory copy, so the list does not follow database changes while the screen is open.
 */
package com.talletro.magazine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.magazine.BaseActivity
import app.magazine.DatabaseHelper
import app.magazine.MetaModel
import app.magazine.RestartClickListener
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    // Filled only in onCreate, so rows written later appear only after the activity is created
    // again.
    private val metas = ArrayList<MetaModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val db = DatabaseHelper(this)
        // Columns are looked up by name, so a missing id, title, value or pos column throws
        // IllegalArgumentException.
        val cursor = db.readableDatabase.rawQuery("SELECT * FROM `META` ORDER BY pos;", null)
        while (cursor.moveToNext()) {
            metas.add(MetaModel(
                cursor.getString(cursor.getColumnIndexOrThrow("id")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("value")),
                cursor.getLong(cursor.getColumnIndexOrThrow("pos"))))
        }
        cursor.close()
        db.close()
        list_meta.adapter = MetaAdapter()
        btn_restart.setOnClickListener(RestartClickListener(this))
    }

    private inner class MetaAdapter : RecyclerView.Adapter<MetaAdapter.MetaHolder>() {

        override fun getItemCount(): Int {
            return metas.size
        }

        override fun onBindViewHolder(holder: MetaHolder, position: Int) {
            holder.titleView.text = metas[position].title
            holder.valueView.text = metas[position].value
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MetaHolder {
            return MetaHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
        }

        inner class MetaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(android.R.id.text1)
            val valueView: TextView = itemView.findViewById(android.R.id.text2)
        }
    }
}
