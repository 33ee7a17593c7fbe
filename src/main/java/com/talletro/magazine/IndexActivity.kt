/*
 * Lists every article from the database as a numbered list and opens MainActivity at the chosen
 * one. onCreate copies all articles into a list that the inner adapter reads for its count and row
 * text. If saved reading progress still matches the database, a dialog offers to resume. Tapping a
 * row and accepting the dialog both go through launchMainAt, which passes the index as the
 * "position_index" extra. Declining the dialog hands the stored progress to ResetProgressListener
 * to clear, and the options menu opens AboutActivity.
 */
package com.talletro.magazine

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.magazine.ArticleModel
import app.magazine.AppSettings
import app.magazine.BaseActivity
import app.magazine.DatabaseHelper
import kotlinx.android.synthetic.main.activity_index.*

class IndexActivity : BaseActivity() {

    // Filled once in onCreate, so a list position equals the database index passed to getArticle
    // and later to MainActivity.
    private val articles = ArrayList<ArticleModel>()
    private val adapter = ArticleAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)
        val db = DatabaseHelper(this)
        // Copies each article by index from 0 until db.count; an empty database leaves the list
        // and the screen empty.
        for(c in 0 until db.count) articles.add(db.getArticle(c))
        // The cast requires the layout to give recycler a LinearLayoutManager; the divider takes
        // its orientation from it.
        val recyclerViewManager = recycler.layoutManager as LinearLayoutManager
        val dividerDecoration = DividerItemDecoration(this, recyclerViewManager.orientation)
        dividerDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        recycler.addItemDecoration(dividerDecoration)
        recycler.adapter = adapter
        val settings = AppSettings(this)
        // -1 means no saved progress, which is the same value ResetProgressListener writes.
        val lastReadIdx = settings.preferences.getInt("lastReadIdx", -1)
        val lastReadId = settings.preferences.getString("lastReadId", null)
        // Resume is offered only when both values are stored and the article now at that index
        // still has the stored id, so a reordered database does not reopen a different article.
        if(lastReadIdx != -1 && lastReadId != null && db.getArticle(lastReadIdx).id == lastReadId) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.title_continue_read))
            // The message is formatted with the two button labels so its text can name them.
            builder.setMessage(String.format(getString(R.string.desc_continue_read), getString(R.string.yes), getString(R.string.no)))
            builder.setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { _, _ -> launchMainAt(lastReadIdx) })
            builder.setNegativeButton(getString(R.string.no), ResetProgressListener(settings))
            builder.create().show()
        }
    }

    private fun launchMainAt(pos: Int) {
        val i = Intent(this, MainActivity::class.java)
        i.putExtra("position_index", pos)
        startActivity(i)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.meta) {
            startActivity(Intent(this, AboutActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_index, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private inner class ArticleAdapter : RecyclerView.Adapter<ArticleAdapter.ArticleHolder>() {

        override fun getItemCount(): Int {
            return articles.size
        }

        override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
            val art = articles[position]
            // The title falls back in order: the title, then article_by_author filled with the
            // trimmed author, then "...". For example, a null title and an author of "  X " show
            // article_by_author with "X".
            holder.titleView.text = (art.title
                ?: (art.author?.trim()?.run {
                    String.format(getString(R.string.article_by_author), this)
                }
                    ?: "...")).trim()
            // Numbering is one-based: position 0 shows "1.".
            holder.slNoView.text = ("${position+1}.")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleHolder {
            return ArticleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_index_item, parent,false))
        }

        inner class ArticleHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            init {
                itemView.setOnClickListener(this)
            }

            val titleView: TextView = itemView.findViewById(R.id.txtTitle)
            val slNoView: TextView = itemView.findViewById(R.id.txtSlNo)

            override fun onClick(v: View) {
                // adapterPosition is the row's current index, which matches the database index
                // because the list is built in database order.
                launchMainAt(adapterPosition)
            }
        }

    }
}
