/*
 * Decides at launch whether to resync the local article store from Firestore, then hands off to
 * IndexActivity. onCreate counts the stored articles and loads settings, then checkLastFetch
 * either opens the index at once or shows the splash and calls fetchArticles. fetchArticles issues
 * two reads. The articles result goes to ResultListener type 0, which mirrors the collection into
 * the ARTICLES table, stamps lastUpdate and opens the index; the metadata result goes to type 1,
 * which replaces the META table. Failures and offline starts go through showFetchError, whose
 * buttons lead back into checkLastFetch or on to the index.
 */
package com.talletro.magazine

import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.magazine.AppSettings
import app.magazine.BaseActivity
import app.magazine.DatabaseHelper
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

class SplashScreenActivity : BaseActivity() {

    companion object {
        private val TAG = SplashScreenActivity::class.java.simpleName
    }

    lateinit var settings : AppSettings

    /**
     * Number of stored ARTICLES rows, read once in onCreate and not refreshed after a sync. It
     * only selects the error prompt and the adding-versus-updating status text.
     */
    var articleCount = 0

    private val firestore : FirebaseFirestore

    init {
        firestore = FirebaseFirestore.getInstance()
    }

    private fun checkLastFetch() {
        val lastUpdate = settings.lastUpdate

        // The -1 value takes its own path: the splash is always shown and a fetch is attempted,
        // and lastUpdate leaves -1 only after a non-empty article sync stamps it.
        if (lastUpdate == -1L) {
            setContentView(R.layout.activity_splash_screen)

            // Only this path reports being offline; with a stored timestamp, being offline simply
            // opens the index with stored data.
            if (!isOnline()) {
                Log.w(TAG, "No internet connection")
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                findViewById<TextView>(R.id.txt_status).text = getString(R.string.status_no_internet)

                showFetchError()

                return
            }
        } else {
            // Refetch only when the last update is older than four hours
            if (settings.lastUpdate + 14400000 < System.currentTimeMillis() && isOnline()) {
                setContentView(R.layout.activity_splash_screen)
            } else {
                // A recent fetch, or a stale one while offline, skips the network and goes
                // straight to stored articles without setting any layout.
                openIndexActivity()

                return
            }
        }

        // Both branches that reach this call have set the splash layout, which fetchArticles needs
        // for its progress and status views.
        fetchArticles()
    }

    private fun fetchArticles() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_status).text = getString(R.string.status_connecting)

        // The two reads below are issued back to back and nothing orders their completion, so a
        // successful articles read opens the index whether or not the metadata read has finished.
        firestore.collection("articles")
            .get()
            .addOnSuccessListener(ResultListener(0, this))
            .addOnFailureListener { exception ->
                Log.e(TAG, "Read on node `articles` failed", exception)

                // On failure nothing in the local tables has changed; the user chooses what to do
                // through showFetchError.
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                findViewById<TextView>(R.id.txt_status).text = getString(R.string.error_occurred)

                showFetchError()

            }

        // Metadata is sorted by pos ascending, so META rows are inserted in that order. Only
        // success is handled here, so META is touched only when this read succeeds.
        firestore.collection("metadata")
            .orderBy("pos", Query.Direction.ASCENDING)
            .get()
            .addOnSuccessListener(ResultListener(1, this))

    }

    private fun showFetchError() {
        // articleCount is taken in onCreate; with zero stored rows there is nothing to
        // continue with, so retry is the only action.
        if (articleCount == 0) {
            // The indefinite snackbar stays until retry is pressed, and retry re-runs the whole
            // check, including the connectivity test.
            Snackbar.make(findViewById<ProgressBar>(R.id.progress), R.string.failed_to_fetch_articles, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_retry) {
                    checkLastFetch()
                }
                .show()
        } else {
            // With stored articles to fall back on, a non-cancelable dialog forces a choice:
            // continue opens the index with the old data, and retry runs checkLastFetch again.
            AlertDialog.Builder(this)
                .setTitle(R.string.failed_to_fetch_articles)
                .setMessage(R.string.desc_failed_to_fetch_articles)
                .setCancelable(false)
                .setPositiveButton(R.string.action_continue, ClickListener(0, this))
                .setNegativeButton(R.string.action_retry, ClickListener(1, this))
                .create()
                .show()
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        val dbHelper = DatabaseHelper(this)
        // The count is taken before checkLastFetch so that showFetchError and ResultListener's
        // status text can tell an empty store from a populated one.
        articleCount = dbHelper.getCount()
        dbHelper.closeAll()

        settings = AppSettings(this)

        checkLastFetch()
    }

    private fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Before API level M the legacy activeNetworkInfo is checked, otherwise activeNetwork; a
        // null from either means no network, and the ping is skipped.
        if (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) cm.activeNetworkInfo == null else cm.activeNetwork == null) {
            return false
        }
        // A network being present is not enough: one ping must exit with code 0, and waitFor
        // blocks until it exits, which -w bounds to three seconds.
        val ping : Process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + System.getProperty("ping.host", "google.com"))
        val returnVal = ping.waitFor()

        return returnVal == 0
    }

    /**
     * Success handler shared by both reads: type 0 handles the articles snapshot, type 1 the
     * metadata snapshot, and any other type throws. The activity reference gives it the views,
     * settings and articleCount.
     */
    class ResultListener<TResult> constructor(private val type : Int,private val activity : SplashScreenActivity) : OnSuccessListener<TResult> {

        override fun onSuccess(o: TResult) {
            when (type) {
                0 -> {
                    val result = o as QuerySnapshot

                    // An empty collection stops with the no-article status; lastUpdate is not
                    // stamped and the index is not opened.
                    if (!result.isEmpty) {
                        val statusTxt : Int = if (activity.articleCount == 0) {
                            R.string.status_adding_articles
                        } else {
                            R.string.status_updating_articles
                        }

                        activity.findViewById<TextView>(R.id.txt_status).text = activity.getString(statusTxt)

                        val dbHelper = DatabaseHelper(activity)

                        //Retrieve ids from sqlite and add to list
                        var cursor = dbHelper
                            .readableDatabase
                            .rawQuery(
                                "SELECT id FROM `ARTICLES`;",
                                null
                            )

                        // On an empty table moveToFirst leaves the cursor past the end, so the
                        // loop adds nothing.
                        cursor.moveToFirst()

                        // ids starts as every locally stored id, and each id seen in the snapshot
                        // is removed from it. What remains afterwards are rows with no matching
                        // remote document.
                        val ids = ArrayList<String>()
                        while (!cursor.isAfterLast) {
                            ids.add(cursor.getString(0))
                            cursor.moveToNext()
                        }
                        cursor.close()

                        for (documentSnapshot in result) {
                            val id = documentSnapshot.id
                            val title = documentSnapshot.getString("title")
                            val author = documentSnapshot.getString("author")
                            val quote = documentSnapshot.getString("quote")
                            val text = documentSnapshot.getString("text")
                            // Missing colors fall back to fixed defaults and hasImage defaults to
                            // false. pos must be present, because the !! on it throws when the
                            // field is missing.
                            val bgColor = documentSnapshot.getString("bgColor") ?: "#ffffff"
                            val txtColor = documentSnapshot.getString("textColor") ?: "#0e0e0e"
                            val pos = documentSnapshot.getLong("pos")!!.toInt()
                            val hasImage = documentSnapshot.get("hasImage", Boolean::class.java) ?: false
                            val imageUpdateTimestamp = documentSnapshot.getLong("imageUpdateTimestamp")

                            dbHelper.closeAll()

                            dbHelper.cursor = dbHelper
                                .readableDatabase
                                .query(
                                    "ARTICLES",
                                    arrayOf("id"),
                                    "id=?",
                                    arrayOf(id),
                                    null,
                                    null,
                                    null
                                )

                            // Any matching row means update rather than insert. The count is read
                            // from dbHelper.cursor before the following closeAll.
                            val articleExist = dbHelper.cursor!!.count != 0

                            dbHelper.closeAll()

                            if (articleExist) {
                                dbHelper
                                    .writableDatabase
                                    .update(
                                        "ARTICLES",
                                        ContentValues().also {
                                            it.put("title", title)
                                            it.put("author", author)
                                            it.put("quote", quote)
                                            it.put("text", text)
                                            it.put("bgColor", bgColor)
                                            it.put("txtColor", txtColor)
                                            it.put("pos", pos)
                                            // The boolean is stored as 1 or 0.
                                            it.put("hasImage", if (hasImage) 1 else 0)
                                            it.put("imageUpdateTimestamp", imageUpdateTimestamp)
                                        },
                                        "id=?",
                                        arrayOf(id)
                                    )
                                dbHelper.writableDatabase.close()
                            } else {
                                dbHelper
                                    .writableDatabase
                                    .insert(
                                        "ARTICLES",
                                        null,
                                        ContentValues().also {
                                            it.put("id", id)
                                            it.put("title", title)
                                            it.put("author", author)
                                            it.put("quote", quote)
                                            it.put("text", text)
                                            it.put("bgColor", bgColor)
                                            it.put("txtColor", txtColor)
                                            it.put("pos", pos)
                                            it.put("hasImage", if (hasImage) 1 else 0)
                                            it.put("imageUpdateTimestamp", imageUpdateTimestamp)
                                        }
                                    )
                                dbHelper.writableDatabase.close()
                            }

                            // Example: stored ids a, b, c and a snapshot of b, d. Here b is
                            // updated and d inserted, and removing d from ids does nothing. That
                            // leaves a and c in ids, and both are deleted below.
                            ids.remove(documentSnapshot.id)
                        }

                        //Remove old items
                        for (id in ids) {
                            dbHelper
                                .writableDatabase
                                .delete(
                                    "ARTICLES",
                                    "id=?",
                                    arrayOf(id)
                                )
                            dbHelper.writableDatabase.close()
                        }

                        // lastUpdate is stamped only after a non-empty article sync, and it is the
                        // value the four-hour check in checkLastFetch compares against.
                        activity.settings.lastUpdate = System.currentTimeMillis()
                        activity.openIndexActivity()
                    } else {
                        activity.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        activity.findViewById<TextView>(R.id.txt_status).text = activity.getString(R.string.status_no_article)
                    }
                }
                1 -> {
                    val result = o as QuerySnapshot

                    val dbHelper = DatabaseHelper(activity)

                    // META is cleared before inserting, so it ends up holding exactly the
                    // snapshot's entries, or nothing if the snapshot is empty.
                    dbHelper.writableDatabase.delete("META", null, null);
                    dbHelper.writableDatabase.close()

                    for (documentSnapshot in result) {
                        // The remote key field goes into the title column and val into value.
                        val title = documentSnapshot.getString("key")
                        val value = documentSnapshot.getString("val")
                        val pos = documentSnapshot.getLong("pos")

                        dbHelper.writableDatabase.insert(
                            "META",
                            "",
                            ContentValues().also {
                                it.put("title", title)
                                it.put("value", value)
                                it.put("pos", pos)
                            }
                        )

                        dbHelper.writableDatabase.close()
                    }
                }
                else -> throw IllegalStateException()
            }
        }

    }

    /**
     * Dialog button handler: type 0 (continue) opens the index with stored data, type 1 (retry)
     * runs checkLastFetch again, and anything else throws.
     */
    class ClickListener constructor(private val type : Int,private val activity : SplashScreenActivity) : DialogInterface.OnClickListener {

        override fun onClick(dialog : DialogInterface?, which : Int) {
            when (type) {
                0 -> {
                    activity.openIndexActivity()
                }
                1 -> {
                    activity.checkLastFetch()
                }
                else -> throw IllegalStateException()
            }
        }

    }

    fun openIndexActivity() {
        // The status line is a best-effort update; with no layout set (a fresh lastUpdate, or a
        // stale one while offline) it is missing, and the NullPointerException from it is
        // swallowed so the index still opens.
        try {
            findViewById<TextView>(R.id.txt_status).text = getString(R.string.status_opening)
        } catch (ignored : NullPointerException) {
        }

        // finish removes the splash, so going back from the index does not return here.
        startActivity(Intent(this, IndexActivity::class.java))
        finish()
    }

}
