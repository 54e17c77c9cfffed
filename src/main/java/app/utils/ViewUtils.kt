package app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import app.ads.SeekArcListener
import app.ads.SeekBarListener
import app.ads.ViewClickListener
import app.model.ModelMood
import app.model.ModelSoundBytes
import com.bumptech.glide.Glide
import com.triggertrap.seekarc.SeekArc
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.math.roundToInt

/*
 * The view, toast, image and intent helpers of the screens and adapters, under the names their
 * callers use; ViewUtils holds the forms called as ViewUtils.x(view, ...).
 */

/** Every click helper hands the block the view it was set on. */
fun View.setOnClick(block: (View) -> Unit) = setOnClickListener(ViewClickListener(this, block))
fun View.onClick(block: (View) -> Unit) = setOnClick(block)
fun View.click(block: (View) -> Unit) = setOnClick(block)
fun View.clicks(block: (View) -> Unit) = setOnClick(block)
fun setOnClickListener(view: View, block: (View) -> Unit) = view.setOnClick(block)

/** Runs the block at once while the view shrinks a little and springs back. */
fun View.setBounceOnClickListener(block: (View) -> Unit) = setOnClick { v ->
    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80)
        .withEndAction { v.animate().scaleX(1f).scaleY(1f).setDuration(80) }
    block(v)
}

/** Reports every progress change, whether or not the user made it. */
fun SeekBar.change(block: (Int) -> Unit) = setOnSeekBarChangeListener(SeekBarListener(block))
fun SeekBar.onSeek(block: (Int) -> Unit) = change(block)
fun SeekArc.setOnSeekArcChangeListener(onProgressChanged: (Int) -> Unit) =
    setOnSeekArcChangeListener(SeekArcListener(onProgressChanged))

/** true shows the view, false removes it from the layout (GONE). */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
fun View.visible(visible: Boolean) = setVisible(visible)
fun View.visibleIf(visible: Boolean) = setVisible(visible)
fun View.visibility(visible: Boolean) = setVisible(visible)
fun View.setVisibilities(visible: Boolean) = setVisible(visible)
fun ProgressBar.setProgress(visibility: Boolean) = setVisible(visibility)

/** Like setVisible, but false keeps the view's space (INVISIBLE). */
fun View.invisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

@JvmName("inflateInParent")
fun ViewGroup.inflate(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)
fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = parent.inflate(layout)
@JvmName("inflateDetached")
fun Context.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(this).inflate(layout, null)
fun inflate(context: Context, @LayoutRes layout: Int): View = context.inflate(layout)
fun Context.inflateLayout(@LayoutRes layout: Int): View = inflate(layout)

@JvmName("showToastHere")
fun Context.showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
fun showToast(context: Context, message: String) = context.showToast(message)
fun showMessage(context: Context, message: String) = context.showToast(message)
fun Context.toast(message: String) = showToast(message)

/** Loads a URL (also file:///android_asset/...) through Glide. */
@JvmName("loadImageUrl")
fun ImageView.loadImage(url: String) {
    Glide.with(this).load(url).into(this)
}
fun ImageView.loadImage(@DrawableRes image: Int) {
    Glide.with(this).load(image).into(this)
}
fun loadImage(view: ImageView, url: String) = view.loadImage(url)

/** Opens the URL in whatever app handles ACTION_VIEW, usually the browser. */
fun Activity.openChrome(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
/** Opens this app's store page, where it can be rated. */
fun Activity.openRatingPage() =
    openChrome("https://play.google.com/store/apps/details?id=$packageName")
fun Activity.openReviewDialog() = openRatingPage()

fun Int.toDpInPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()
fun Int.toDisplayText(): String = toString()

/** Moves the matching items to the front, keeping the order within both parts. */
fun <T> MutableList<T>.moveToFront(predicate: (T) -> Boolean) {
    val (front, rest) = partition(predicate)
    clear()
    addAll(front)
    addAll(rest)
}

/** A mood's title in the device language when it has a non-empty one, else its title. */
val ModelMood.moodTitle: String
    get() = titles?.get(Locale.getDefault().language)?.takeIf { it.isNotEmpty() } ?: title
val ModelMood.displayName: String get() = moodTitle
fun ModelMood.getTitle(): CharSequence = moodTitle
fun toDisplayText(mood: ModelMood): String = mood.moodTitle

/** Without showAll, only the sounds the user may play (pro users: all of them). */
fun List<ModelSoundBytes>.filterSounds(showAll: Boolean, isPro: Boolean): List<ModelSoundBytes> =
    filter { showAll || isPro || !it.isLocked }

/** Runs the work on the io scheduler and delivers the result on the main thread. */
fun <T> Single<T>.applySchedulers(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.observeOnMainThread(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun logException(error: Throwable, tag: String) {
    Log.e(tag, error.message, error)
}

object ViewUtils {
    fun onClick(view: View, block: (View) -> Unit) = view.setOnClick(block)
    fun setOnClick(view: View, block: (View) -> Unit) = view.setOnClick(block)
    fun setOnClickListener(view: View, block: (View) -> Unit) = view.setOnClick(block)
    fun setOnProgressChanged(seekBar: SeekBar, block: (Int) -> Unit) = seekBar.change(block)

    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)
    fun setShown(view: View, visible: Boolean) = view.setVisible(visible)
    fun setVisibleFlag(view: View, visible: Boolean) = view.setVisible(visible)
    fun setProgressVisible(bar: ProgressBar, visible: Boolean) = bar.setVisible(visible)

    fun inflate(context: Context, @LayoutRes layout: Int): View = context.inflate(layout)
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = parent.inflate(layout)
    fun inflateLayout(context: Context, @LayoutRes layout: Int): View = context.inflate(layout)

    fun toast(context: Context, message: String) = context.showToast(message)
    fun showToast(context: Context, message: String) = context.showToast(message)
    fun showMessage(context: Context, message: String) = context.showToast(message)

    fun loadImage(view: ImageView, url: String) = view.loadImage(url)
    fun setImage(view: ImageView, url: String) = view.loadImage(url)
    fun rateApp(activity: Activity) = activity.openRatingPage()

    /** Category 0 is "all"; any other keeps the moods of that category. */
    fun filterByCategory(moods: List<ModelMood>, category: Long): List<ModelMood> =
        if (category == 0L) moods else moods.filter { it.category == category }

    /** Removes the matching items. */
    fun <T> filterItems(items: MutableList<T>, predicate: (T) -> Boolean) {
        items.removeAll(predicate)
    }

    fun <T> sortList(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)
    fun <T> toSearchList(list: List<T>): Iterable<T> = list.asIterable()
    fun <T> applySchedulers(single: Single<T>): Single<T> = single.applySchedulers()

    /** Draws a measured and laid-out view into a bitmap of its size. */
    fun toBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
    fun captureBitmap(view: View): Bitmap = toBitmap(view)

    /** Writes the bitmap as a JPEG at full quality. */
    fun saveBitmap(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
