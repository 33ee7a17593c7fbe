/*
 * Shows the articles as swipeable pages, each with a quote and an author, and a bottom sheet that
 * holds the full text. Each page change runs onDisplayItem, which collapses the sheet and
 * recolours the title, background and system bars. It also shows the background image from the
 * cache directory or fetches it through FirebaseImageDownload from Firebase Storage. A
 * "position_index" extra picks the first page and sets hasStartPosition, which the delayed task in
 * onStart uses once to expand the sheet. Back collapses an expanded sheet before leaving the
 * screen.
 */
package com.talletro.magazine

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.magazine.BaseActivity
import app.magazine.BottomSheetSaveCallback
import app.magazine.AppSettings
import app.magazine.DatabaseHelper
import app.magazine.FirebaseImageDownload
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.storage.FirebaseStorage
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

class MainActivity : BaseActivity() {

    /**
     * Set in onCreate from the presence of the extra and cleared by the first delayed run in
     * onStart, so later restarts do not expand the sheet again.
     */
    private var hasStartPosition: Boolean = false
    private lateinit var viewArticle: BottomSheetBehavior<View>
    lateinit var db: DatabaseHelper
    private lateinit var bgSetter: FirebaseImageDownload
    lateinit var settings: AppSettings

    inner class IntroAdapter: RecyclerView.Adapter<IntroAdapter.IntroHolder>() {

        override fun onBindViewHolder(holder: IntroHolder, position: Int) {
            // Each page reads straight from db by position, and the page count comes from
            // db.count, so no list is kept here.
            val article = db.getArticle(position)

            val quote = article.quote
            // A null quote hides the whole highlight bar. Otherwise the quote is wrapped in quotes
            // and coloured with textColor, and Color.parseColor throws IllegalArgumentException if
            // it cannot parse that string.
            if (quote == null) {
                holder.highlightBar.visibility = View.GONE
            } else {
                holder.highlightView.text = "\"${quote.trim()}\" "
                holder.highlightView.setTextColor(Color.parseColor(article.textColor))
                holder.highlightBar.visibility = View.VISIBLE
            }
            val author = article.author
            if (author == null) {
                holder.authorView.visibility = View.GONE
            } else {
                holder.authorView.text = "${author.trim()} "
                holder.authorView.visibility = View.VISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroAdapter.IntroHolder {
            return IntroHolder(layoutInflater.inflate(R.layout.layout_article_intro, parent, false))
        }

        override fun getItemCount(): Int {
            return db.count
        }

        inner class IntroHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val highlightView: TextView = itemView.findViewById(R.id.txt_article_highlight)
            val authorView: TextView = itemView.findViewById(R.id.txt_article_author)
            val highlightBar: View = itemView.findViewById(R.id.view_highlight)
        }

    }

    override fun onBackPressed() {
        // Back first collapses an expanded sheet and leaves the screen only from any other state.
        if(viewArticle.state == BottomSheetBehavior.STATE_EXPANDED) {
            viewArticle.state = BottomSheetBehavior.STATE_COLLAPSED
        } else super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Runs 350 ms after every start but expands only while hasStartPosition is true, then
        // clears the flag.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if(hasStartPosition) viewArticle.state = BottomSheetBehavior.STATE_EXPANDED
                hasStartPosition = false
            }
        }, 350)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        viewArticle = BottomSheetBehavior.from(layout_article)
        db = DatabaseHelper(this)
        bgSetter = FirebaseImageDownload(image_progress, article_bg)

        settings = AppSettings(this)

        val readAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_read_article)
        btn_read_article.startAnimation(readAnimation)

        viewArticle.addBottomSheetCallback(BottomSheetSaveCallback(this))
        pager.adapter = IntroAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = onDisplayItem(position)
        })
        // Uses hasExtra rather than the value, so an explicit index of 0 still expands the sheet,
        // while a missing extra opens page 0 collapsed.
        hasStartPosition = intent.hasExtra("position_index")
        pager.setCurrentItem(intent.getIntExtra("position_index", 0), false)
    }

    private fun onDisplayItem(position: Int) {
        // A new page never opens with the previous article's sheet still expanded.
        if(viewArticle.state == BottomSheetBehavior.STATE_EXPANDED)
            viewArticle.state = BottomSheetBehavior.STATE_COLLAPSED
        val article = db.getArticle(position)

        // Builds the toolbar title as a font tag coloured with textColor, with a null title
        // treated as empty. API 24 and above use the overload with flags, and older versions use
        // the single-argument form.
        @Suppress("DEPRECATION")
        title = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            "<font color='${article.textColor}'>${(article.title ?: "").trim()}</font>",
            Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(
            "<font color='${article.textColor}'>${(article.title ?: "").trim()}</font>"
        )
        val text = article.text
        // An article with no text hides the sheet entirely.
        if (text != null) {
            txt_article_text.text = text.trim()
            layout_article.visibility = View.VISIBLE
        } else {
            layout_article.visibility = View.GONE
        }
        container.setBackgroundColor(Color.parseColor(article.bgColor))
        // The bars take the article's background colour on API 23 and above, and the app's primary
        // colour below that; the colours are applied only from API 21.
        val articleColor = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Color.parseColor(article.bgColor) else ContextCompat.getColor(this, R.color.colorPrimary)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = articleColor
            window.navigationBarColor = articleColor
        }
        if(article.hasImage) {
            // The storage path also names the cache file, so an id of "a1" maps to
            // cacheDir/articles/a1.
            val ref = "articles/${article.id}"
            val updateTimestamp = article.imageUpdateTimestamp!!
            // Show the cached background image, downloading it when missing or outdated
            bgSetter.progressBar.isIndeterminate = true
            bgSetter.progressBar.visibility = View.VISIBLE
            // The tag uses the leading-slash form, the same key format checked in downloading.
            bgSetter.progressBar.tag = "/$ref"
            // A path already in downloading skips the disk read here; only the tag and the
            // fallback colour are set.
            if (FirebaseImageDownload.downloading.contains("/$ref")) {
                bgSetter.imageView.tag = "/$ref"
                bgSetter.showColor(articleColor)
            } else {
                val filePath = "${bgSetter.imageView.context.cacheDir}${File.separator}$ref"
                val file = File(filePath)
                val storageRef = FirebaseStorage.getInstance().getReference(ref)
                val cachedImage = bgSetter.decodeFile(file)
                // A cached image is shown at once even if it is stale, and a null result shows the
                // plain colour and downloads the file.
                if (cachedImage != null) {
                    bgSetter.setDrawableWithFade(cachedImage, false)
                    // A file last modified before imageUpdateTimestamp is downloaded again, while
                    // the old image stays on screen until then.
                    if (file.lastModified() < updateTimestamp) {
                        Log.w(FirebaseImageDownload.TAG, "updateImage: Outdated image file ${file.absolutePath}")
                        bgSetter.downloadImage(storageRef, file)
                    }
                } else {
                    Log.w(FirebaseImageDownload.TAG, "setImage: File $filePath does not exist.")
                    bgSetter.showColor(articleColor)
                    bgSetter.downloadImage(storageRef, file)
                }
            }
        } else {
            val path = "articles/${article.id}"
            // With no image, the view is retagged with this article's path, the progress bar is
            // hidden and only the colour is shown.
            bgSetter.imageView.tag = path
            bgSetter.progressBar.visibility = View.GONE
            bgSetter.showColor(articleColor)
        }
    }
}
