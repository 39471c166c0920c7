/*
 * Shows the junk total found by the scan, lists four cleanup categories, and deletes the files of
 * every checked category on a background thread when the button is pressed. The file lists and
 * per-category byte totals come from the shared Consts object that the scan fills. The incoming
 * "size" extra seeds countSize, which counts down as files are deleted, while allSize counts up.
 * Each emission carries a row index, so onNext rebuilds listdata through setData and refreshes
 * only that row. When deletion completes, the freed total goes to ResultActivity and this screen
 * finishes.
 */
package com.alrivel.clear

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CleanActivity : AppCompatActivity() {

    /**
     * Rows for ClearAdapter. setData refills this list in place, so the adapter keeps the same
     * list reference.
     */
    private val listdata = ArrayList<Map<String, Any>>()
    private var adapter: ClearAdapter? = null

    /**
     * Remaining bytes shown on screen. It starts from the scan total and falls as files are
     * deleted.
     */
    private var countSize = 0L
    /**
     * Bytes deleted so far, sent to ResultActivity as its "size" extra.
     */
    private var allSize = 0L
    /**
     * Kept so onDestroy can cancel a clean that is still running.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean)

        init()
    }

    // The clean's views and result screen belong to this screen, so they stop with it.
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun init() {
        findViewById<ImageButton>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<Button>(R.id.ljql).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling the button keeps a second clean from starting while one is running.
                v?.isEnabled = false
                clean()
            }
        })

        countSize = intent.getLongExtra("size", 0L)
        // Below 1,000,000 bytes the size is shown in KB, otherwise in MB, and both divide by 1024.
        // For example, 524288 shows 512.00 KB and 2097152 shows 2.00 MB.
        if (countSize < 1000000) {
            findViewById<TextView>(R.id.size).text = "" + String.format("%.2f", countSize / 1024f)
            findViewById<TextView>(R.id.dw).text = "KB"
        } else {
            findViewById<TextView>(R.id.size).text =
                "" + String.format("%.2f", countSize / 1024f / 1024)
            findViewById<TextView>(R.id.dw).text = "MB"
        }

        // listdata must be filled before the adapter is built from it.
        setData()
        findViewById<RecyclerView>(R.id.list)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list)?.itemAnimator = DefaultItemAnimator()
        adapter = ClearAdapter(this, listdata)
        findViewById<RecyclerView>(R.id.list)?.adapter = adapter
    }

    private fun clean() {

        findViewById<Button>(R.id.ljql).text = "清理中..."

        // Deletes the files of each checked category, emitting "<bytes>-<list index>" per file
        val observable = Observable.create<String> { e ->
            for (item in Consts.checkClearType) {

                when (item) {
                    "无用安装包" -> {
                        // Each file's length is read before the file is deleted, because a missing
                        // file reports a length of 0. The length is also subtracted from the
                        // category total so that row shrinks.
                        for (apkfile in Consts.apkFiles) {
                            Consts.apkSize -= apkfile.length()
                            // The number after the dash is the row index setData gives this
                            // category: 0 for cache, 1 for packages, 2 for logs and 3 for empty
                            // folders.
                            e.onNext("" + apkfile.length() + "-" + 1)
                            apkfile.delete()
                        }
                    }
                    "空文件夹" -> {
                        for (nullfile in Consts.nullFiles) {
                            Consts.nullSize -= nullfile.length()
                            e.onNext("" + nullfile.length() + "-" + 3)
                            nullfile.delete()
                        }
                    }

                    "日志文件" -> {
                        for (logfile in Consts.logFiles) {
                            Consts.logSize -= logfile.length()
                            e.onNext("" + logfile.length() + "-" + 2)
                            logfile.delete()
                        }
                    }

                    "垃圾缓存" -> {
                        for (qtfile in Consts.qtFiles) {
                            Consts.qtSize -= qtfile.length()
                            e.onNext("" + qtfile.length() + "-" + 0)
                            qtfile.delete()
                        }
                    }
                    else -> {

                    }
                }

            }
            // Fires after all checked categories are handled. Labels that match no branch emit
            // nothing.
            e.onComplete()
        }

        val observer = object :
            Observer<String> {
            override fun onComplete() {

                findViewById<Button>(R.id.ljql).isEnabled = true
                findViewById<Button>(R.id.ljql).text = "清理完成"

                val intent = Intent(this@CleanActivity, ResultActivity::class.java)
                // allSize is the sum of the lengths of the files emitted during this clean.
                intent.putExtra("size", allSize)
                startActivity(intent)

                finish()
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(str: String) {

                // For example, "4096-2" splits into "4096" and "2". Lengths are never negative, so
                // the only dash is the separator.
                var arr = str.split("-")

                countSize -= arr[0].toLong()
                allSize += arr[0].toLong()
                // If the deleted bytes reach or pass the scanned total, countSize drops to 0 or
                // below and is shown as 0 KB.
                if (countSize <= 0) {
                    findViewById<TextView>(R.id.size).text = "0"
                    findViewById<TextView>(R.id.dw).text = "KB"
                } else if (countSize < 1000000) {
                    findViewById<TextView>(R.id.size).text =
                        "" + String.format("%.2f", countSize / 1024f)
                    findViewById<TextView>(R.id.dw).text = "KB"
                } else {
                    findViewById<TextView>(R.id.size).text =
                        "" + String.format("%.2f", countSize / 1024f / 1024)
                    findViewById<TextView>(R.id.dw).text = "MB"
                }
                // Rebuilds the rows from the Consts totals that the emitter had already reduced,
                // then refreshes only the row named by the index.
                setData()
                adapter?.changedItem(arr[1].toInt(), listdata)

            }

            override fun onError(e: Throwable) {
            }
        }

        // Deletion runs on a new thread, while every callback runs on the main thread, where the
        // views are touched.
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * The row order fixes the indices that clean() emits, so changing this order means changing
     * those numbers too.
     */
    private fun setData() {
        listdata.clear()
        listdata.add(mapOf("name" to "垃圾缓存", "size" to Consts.qtSize))
        listdata.add(mapOf("name" to "无用安装包", "size" to Consts.apkSize))
        listdata.add(mapOf("name" to "日志文件", "size" to Consts.logSize))
        listdata.add(mapOf("name" to "空文件夹", "size" to Consts.nullSize))
    }

    fun getFunTest(): Float {
        val paint = Paint()
        paint.textSize = 111f
        val rect = Rect()
        paint.getTextBounds("asdfasd", 0, 7, rect)
        return (rect.height()).toFloat()
    }

    fun testStatFs(): Long {
        val dataDir = Environment.getDataDirectory()

        val sf = StatFs(dataDir.path)
        sf.blockSizeLong
        sf.blockCountLong
        return 2342
    }

}
