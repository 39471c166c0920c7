/*
 * Asks for external storage write permission, then shows internal storage and memory usage on two
 * arc gauges and starts a junk scan when the button is pressed. A scan resets every shared Consts
 * list and counter, then runs CleanUtils.getallFiles on a new thread. Each file found arrives as a
 * map with a "name" and a Long "size". On the main thread, each item adds to countSize and updates
 * the running size and the current file name. When the scan completes, the total is handed to
 * CleanActivity through the "size" extra and is also stored in Consts.countSize.
 */
package com.alrivel.clear

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MainActivity : AppCompatActivity() {

    /**
     * Bytes found by the current scan. It is reset at the start of each find.
     */
    private var countSize = 0L
    /**
     * Kept so onDestroy can dispose of a running scan.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        qxsq()
    }

    // A scan still running delivers nothing to this screen once it is gone.
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun qxsq() {
        // Only WRITE_EXTERNAL_STORAGE is checked, and only a permission not yet granted is
        // requested.
        var permissionsNeed = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var needAcquire = ArrayList<String>()
        // Below Android M no runtime request is made, so init runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsNeed.forEach {
                if (ContextCompat.checkSelfPermission(
                        this,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needAcquire.add(it)
                }
            }
            if (needAcquire.isEmpty()) {
                init()
            } else {
                val permissionArray = arrayOfNulls<String>(needAcquire.size)
                for (i in needAcquire.indices) {
                    permissionArray[i] = needAcquire[i]
                }
                // Request code 100 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionArray, 100)
            }
        } else {
            init()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each permission is rechecked with checkSelfPermission rather than read from
        // grantResults. init runs only if all are now granted. Otherwise a toast asks the user to
        // allow the permission in settings, and the scan button gets no listener.
        if (requestCode == 100) {
            val needAcquire = ArrayList<String>()
            permissions.forEach() {
                if (ContextCompat.checkSelfPermission(
                        this,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needAcquire.add(it)
                }
            }
            if (needAcquire.isEmpty()) {
                init()
            } else {
                Toast.makeText(this, "权限不足，请手动打开设置同意应用权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun init() {

        findViewById<Button>(R.id.clean_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The button stays disabled until the scan completes, so a second scan cannot
                // reset Consts partway through.
                v?.isEnabled = false
                find()
            }
        });

        findViewById<ArcProgressBar>(R.id.arc_progress_cc).setThirdText("存储空间")

        // This value is in KB, since it is bytes divided by 1024. usedGb takes total bytes divided
        // by 1024 three times, minus this value divided by 1024 twice. For example, 64 GiB total
        // with 16 GiB free gives 48 used, "75.0%" and "48.0GB/64.0GB".
        var availableKb = CleanUtils.getAvailableInternalMemorySize() / 1024F
        var usedGb =
            CleanUtils.getTotalInternalMemorySize() / 1024F / 1024 / 1024 - availableKb / 1024 / 1024

        findViewById<ArcProgressBar>(R.id.arc_progress_cc).setMaxProgress(
            CleanUtils.getTotalInternalMemorySize() / 1024F / 1024 / 1024
        )
        findViewById<ArcProgressBar>(R.id.arc_progress_cc).setProgress(
            usedGb
        )
        findViewById<ArcProgressBar>(R.id.arc_progress_cc).setFirstText("" + String.format(
            "%.1f",
            usedGb / (CleanUtils.getTotalInternalMemorySize() / 1024F / 1024 / 1024) * 100
        ) + "%")
        findViewById<ArcProgressBar>(R.id.arc_progress_cc).setSecondText(
            "" + String.format(
                "%.1f",
                usedGb
            ) + "GB/" + String.format(
                "%.1f",
                (CleanUtils.getTotalInternalMemorySize() / 1024F / 1024 / 1024)
            ) + "GB"
        )

        findViewById<ArcProgressBar>(R.id.arc_progress_nc).setThirdText("内存")

        // Like storage, this arc shows used memory: getUsedMemory returns total minus available.
        usedGb =
            CleanUtils.getUsedMemory(this) / 1024F / 1024 / 1024
        // Memory is converted from bytes to GB the same way, and the used share is usedGb divided
        // by this value, times 100.
        var totalMemoryGb = CleanUtils.getTotalMemory(this) / 1024F / 1024 / 1024
        findViewById<ArcProgressBar>(R.id.arc_progress_nc).setMaxProgress(totalMemoryGb)
        findViewById<ArcProgressBar>(R.id.arc_progress_nc).setProgress(
            usedGb
        )
        findViewById<ArcProgressBar>(R.id.arc_progress_nc).setFirstText("" + String.format(
            "%.1f",
            usedGb / totalMemoryGb * 100
        ) + "%")
        findViewById<ArcProgressBar>(R.id.arc_progress_nc).setSecondText("" + String.format(
            "%.1f",
            usedGb
        ) + "GB/" + String.format("%.1f", totalMemoryGb) + "GB")
    }

    private fun find() {

        // Everything cleared here is refilled by the scan and later read by CleanActivity, so it
        // must be reset before scanning. checkClearType is emptied as well.
        countSize = 0
        Consts.apkFiles.clear()
        Consts.apkSize = 0
        Consts.nullFiles.clear()
        Consts.nullSize = 0
        Consts.logFiles.clear()
        Consts.logSize = 0
        Consts.qtFiles.clear()
        Consts.qtSize = 0
        Consts.countSize = 0
        Consts.checkClearType.clear()
        findViewById<TextView>(R.id.dw).text = ""
        findViewById<TextView>(R.id.filename).text = ""
        findViewById<TextView>(R.id.size).text = ""
        findViewById<Button>(R.id.clean_btn).text = "扫描中"
        val observable = Observable.create<Map<String, Any>> { e ->
            CleanUtils.getallFiles(this@MainActivity, Consts.SDCARD_ROOT, Consts.clearType, e)
            e.onComplete()
        }

        val observer = object :
            Observer<Map<String, Any>> {
            override fun onComplete() {

                //传递参数 确定内存大小



                val intent = Intent(this@MainActivity, CleanActivity::class.java)
                // Carries the scan total that CleanActivity uses to seed its own countSize.
                intent.putExtra("size", countSize)
                Consts.countSize = countSize
                startActivity(intent)

                // The button is re-enabled after CleanActivity is started, so returning here
                // allows a fresh scan.
                findViewById<Button>(R.id.clean_btn).text = "重新扫描"
                findViewById<Button>(R.id.clean_btn).isEnabled = true
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(map: Map<String, Any>) {

                // The "size" entry must be a Long, or this cast throws.
                countSize += (map["size"] as Long)
                // The same KB/MB switch at 1,000,000 bytes as in CleanActivity. For example,
                // 1500000 bytes shows 1.43 MB.
                if (countSize < 1000000) {
                    findViewById<TextView>(R.id.size).text =
                        "" + String.format("%.2f", countSize / 1024f)
                    findViewById<TextView>(R.id.dw).text = "KB"
                } else {
                    findViewById<TextView>(R.id.size).text =
                        "" + String.format("%.2f", countSize / 1024f / 1024)
                    findViewById<TextView>(R.id.dw).text = "MB"
                }
                var t = map["name"].toString()
                // Names longer than 25 characters keep the first 12 and last 14 characters with
                // "..." between them. For example, a 40-character path shows characters 0–11 and
                // 26–39.
                if (t.length > 25) {
                    findViewById<TextView>(R.id.filename).text =
                        "正在扫描" + t.subSequence(0, 12).toString() + "..." + t.subSequence(
                            t.length - 14,
                            t.length
                        ).toString()
                } else {
                    findViewById<TextView>(R.id.filename).text = "正在扫描" + t
                }
            }

            override fun onError(e: Throwable) {
            }
        }

        // The scan runs on a new thread, and the size and name updates run on the main thread.
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

}
