/*
 * Turns a source bitmap into a filtered copy with the GPUImage library, using one recipe per
 * filter type constant, and then applies brightness, contrast and saturation levels on top.
 * getChangeBitmap is the main path: it builds a cache key from the type and the bitmap's
 * generation id. On a miss it shrinks the input through Utils, dispatches through getFilterImage
 * to a private recipe and stores the result in the shared ImageMemCache, then runs
 * getLevelChangeBitmap on the cached base. Each recipe chains filters in a GPUImageFilterGroup,
 * which runs them in the order they are added, and renders with getBitmapWithFilterApplied.
 * Texture recipes decode a drawable overlay, rotate it for landscape input and stretch it to the
 * image size.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.model.ImageFilterItem;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class ImageFilterManager {

    private static final String LOG_TAG = "ImageFilterManager";
    
    /**
     * Filter identifiers accepted by getFilterImage and getChangeBitmap, running from 0 to 20; the
     * number also forms the first part of the cache keys built in getChangeBitmap and
     * clearFilterMemCache.
     */
    public static final int Type_ORIGINAL       = 0;
    
    public static final int Type_SHINY          = 1;
    public static final int Type_SHINY_BLACK    = 2;
    public static final int Type_FADE           = 3;
    
    public static final int Type_AUTO_CONTRAST  = 4;
    public static final int Type_WARM_YELLOW    = 5;
    public static final int Type_CROSS_PROCESS  = 6;
    
    public static final int Type_B_W            = 7;
    public static final int Type_VINTAGE        = 8;
    
    public static final int Type_SHARPEN        = 9;
    
    public static final int Type_LOMO_ART        = 10;
    public static final int Type_DARKEN         = 11;
    public static final int Type_CYANOTYPE      = 12;
    public static final int Type_TOY            = 13;
    
    public static final int Type_RETRO          = 14;
    public static final int Type_RAINBOW        = 15;
    public static final int Type_COLORIZE       = 16;
    public static final int Type_SCRATCH        = 17;
    public static final int Type_PAPER          = 18;
    public static final int Type_SKETCH         = 19;
    public static final int Type_HEART          = 20;

    /**
     * Used to create every GPUImage instance and to load the overlay drawables, so it must stay
     * valid for as long as filters are rendered.
     */
    private Context mContext;
    /**
     * May be null when the one-argument constructor is used; getChangeBitmap and clearMemCache
     * dereference it without a check, while clearFilterMemCache checks for null first.
     */
    ImageMemCache mMemCache;
    // Maps a percentage (0..100) linearly onto the range [start, end].
    private static float range(int percentage, float start, float end) {
        return ((end - start) * percentage / 100.0f) + start;
    }
    /**
     * Integer variant: the multiplication happens before the division, which truncates toward
     * zero, e.g. range(50, 0, 5) gives 5 * 50 / 100 = 2 rather than 2.5.
     */
    private static int range(int percentage, int start, int end) {
        return ((end - start) * percentage) / 100 + start;
    }
    
    /**
     * Returns a bitmap rotated about its centre; the caller must use the returned reference,
     * because the input may have been recycled.
     */
    private static Bitmap rotate(Bitmap b, int degrees) {
        
        // A zero angle or a null bitmap skips all work and hands back the input as is.
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                // A collection is requested right before the full-size rotated copy is allocated,
                // so that both the source and the copy can fit in memory at once.
                System.gc();
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // createBitmap can return the same object when nothing changes; only a distinct
                // copy allows the source to be recycled.
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return b;
    }
    
    /**
     * Stretches the overlay to exactly the source's width and height, with bilinear filtering; the
     * aspect ratio is not preserved, and only the source's size is read, never its pixels.
     */
    private static Bitmap getOverlayBitmap(Bitmap sourceBitmap, Bitmap overlay) {

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        return Bitmap.createScaledBitmap(overlay, width, height, true);
    }

    public ImageFilterManager(Context context) {
        // Leaves the cache null, so a manager built this way is suited only to getFilterImage,
        // getLevelChangeBitmap and getFilterList.
        this(context, null);
    }

    public ImageFilterManager(Context context, ImageMemCache memCache) {
        mContext = context;
        mMemCache = memCache;
    }
    
    
    public ImageMemCache getMemCache() {    
        return mMemCache;
    }
    /**
     * Removes one cache entry per listed filter, keyed by the bare decimal type, e.g. "5" for
     * Type_WARM_YELLOW; nothing happens when there is no cache or it is empty.
     */
    public void clearFilterMemCache() {
        if(mMemCache != null && mMemCache.size() > 0) {
            // Calling getFilterList here rebuilds the shared mFilterList as a side effect.
            ArrayList<ImageFilterItem> list = getFilterList();
            for(int i=0; i < list.size(); i++) {
                String key = String.valueOf(list.get(i).getType());
                mMemCache.removeCache(key);
            }
        }
    }
    /**
     * Empties the whole cache; needs a non-null cache, which the one-argument constructor does not
     * supply.
     */
    public void clearMemCache() {   
        mMemCache.clear();

    }

    /**
     * Rebuilds the shared list on every call and returns that same instance, so a list obtained
     * earlier changes under its holder when this runs again.
     */
    public ArrayList<ImageFilterItem> getFilterList() {
        mFilterList.clear();

        // Display order, not numeric order: position i pairs with the i-th name in the string
        // array, e.g. position 1 is Type_SHARPEN (9) and takes the second name. Reordering here
        // requires reordering the resource array to match.
        int[] typeArray = new int[] {
                Type_ORIGINAL, Type_SHARPEN, Type_AUTO_CONTRAST, Type_VINTAGE,
                Type_B_W, Type_CROSS_PROCESS, Type_WARM_YELLOW, Type_SHINY,
                Type_SHINY_BLACK, Type_FADE, Type_LOMO_ART, Type_DARKEN,
                Type_CYANOTYPE, Type_TOY, Type_RETRO, Type_RAINBOW,
                Type_COLORIZE, Type_SCRATCH, Type_PAPER, Type_SKETCH,
                Type_HEART };
        String[] filterNameList = Utils.getStringArray(R.array.image_filter_item);
        // The name array must hold at least as many entries as typeArray (21), or the lookup
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < typeArray.length; i++) {
            mFilterList.add(new ImageFilterItem(typeArray[i], filterNameList[i]));
        }
        
        return mFilterList;
    }
    public String[] getFilterNameList() {
        String[] filterNameList = Utils.getStringArray(R.array.image_filter_item);
        return filterNameList;
    }
   
    /**
     * Backing store for getFilterList, shared by every caller and never copied.
     */
    ArrayList<ImageFilterItem> mFilterList = new ArrayList<ImageFilterItem>();
    /**
     * Type_ORIGINAL and any unknown type return the very same input object; every other type
     * returns a new bitmap rendered by a recipe, and the input is not recycled here.
     */
    public Bitmap getFilterImage(int type, Bitmap srcBitmap) {
        switch (type) {
        case Type_ORIGINAL:
            break;

        case Type_SHINY:
            srcBitmap = getShiny(srcBitmap);
            break;

        case Type_SHINY_BLACK:
            srcBitmap = getShinyBlack(srcBitmap);
            break;

        case Type_FADE:
            srcBitmap = getFadeBlack(srcBitmap);
            break;

        case Type_AUTO_CONTRAST:
            srcBitmap = getAutoContrast(srcBitmap);
            break;

        case Type_WARM_YELLOW:
            srcBitmap = getWarmYellow(srcBitmap);
            break;

        case Type_CROSS_PROCESS:
            srcBitmap = getCrossProcess(srcBitmap);
            break;

        case Type_B_W:
            srcBitmap = getBW(srcBitmap);
            break;

        case Type_VINTAGE:
            srcBitmap = getVintage(srcBitmap);
            break;

        case Type_SHARPEN:
            srcBitmap = getSharpen(srcBitmap);
            break;

        case Type_LOMO_ART:
            srcBitmap = getLomoArt(srcBitmap);
            break;

        case Type_DARKEN:
            srcBitmap = getDraken(srcBitmap);
            break;

        case Type_CYANOTYPE:
            srcBitmap = getCyanoType(srcBitmap);
            break;

        case Type_TOY:
            srcBitmap = getToy(srcBitmap);
            break;

        case Type_RETRO:
            srcBitmap = getRetro(srcBitmap);
            break;

        case Type_RAINBOW:
            srcBitmap = getRainbow(srcBitmap);
            break;

        case Type_COLORIZE:
            srcBitmap = getColorize(srcBitmap);
            break;

        case Type_SCRATCH:
            srcBitmap = getScratch(srcBitmap);
            break;

        case Type_PAPER:
            srcBitmap = getPaper(srcBitmap);
            break;

        case Type_SKETCH:
            srcBitmap = getSketch(srcBitmap);
            break;

        case Type_HEART:
            srcBitmap = getHeart(srcBitmap);
            break;

        default:
            break;
        }
        return srcBitmap;
    }

    /**
     * levels must hold at least three entries: index 0 drives brightness, index 1 contrast and
     * index 2 saturation, each turned into a filter value by Utils.getLevel with the base and span
     * given below.
     */
    public Bitmap getLevelChangeBitmap(int[] levels, Bitmap srcBitmap) {

        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(srcBitmap);

        GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
        float brightness = Utils.getLevel(levels[0], 0, 0.4f);
        
        brightnessFilter.setBrightness(brightness);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        float contrast = Utils.getLevel(levels[1], 1.0f, 0.8f);
        contrastFilter.setContrast(contrast);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();

        float saturation = Utils.getLevel(levels[2], 1.0f, 0.8f);
        saturationFilter.setSaturation(saturation);

        // The group runs brightness first, then contrast, then saturation, so contrast and
        // saturation act on the already brightened pixels.
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);

        mGPUImage.setFilter(filterGroup);

        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        // Releases the GPUImage's copy of the source; the rendered bitmap it returned stays valid.
        mGPUImage.deleteImage();

        return dstBitmap;
    }
    /**
     * Cache key example: type 5 with a bitmap whose generation id is 42 gives "5_42_filter". The
     * generation id changes whenever the bitmap's pixels change, so editing the source never
     * reuses a stale filtered base.
     */
    public Bitmap getChangeBitmap(int type, int[] levels, double checkSize, Bitmap diskBitmap) {
        
        Log.d(LOG_TAG, "bitmap.getGenerationId: " + diskBitmap.getGenerationId());
        // Original filter with all levels untouched: nothing to apply.
        if (type == ImageFilterManager.Type_ORIGINAL && levels[0] == 10
                && levels[1] == 10 && levels[2] == 10) {
            return diskBitmap;
        }
        Bitmap filterImage = null;
        String bitmapTag = "_filter";
        String key = type + "_" + diskBitmap.getGenerationId() + bitmapTag;
        // Only the filtered base is cached; the level adjustment below is redone on every call, so
        // moving a slider never re-runs the heavier filter recipe.
        filterImage = mMemCache.getBitmapFromMemCache(key);
        if (filterImage == null) {
            // The filter is applied to the bitmap returned by Utils.getOriginForFilterImage for
            // checkSize, not to diskBitmap directly.
            Bitmap orignBitmap = Utils.getOriginForFilterImage(diskBitmap, checkSize);
            filterImage = getFilterImage(type, orignBitmap);
            Log.d(LOG_TAG, "filterImage w/h: " + filterImage.getWidth() + "/"
                    + filterImage.getHeight() + ", checkSize: " + checkSize);
            
            // The result is read back from the cache after storing, so the level step works on
            // whatever bitmap the cache now holds under that key.
            mMemCache.addBitmapToMemoryCache(key, filterImage);
            filterImage  = mMemCache.getBitmapFromMemCache(key);

        }
        // Runs even for Type_ORIGINAL whenever a level differs from 10, so the original image
        // still gets the level adjustment.
        return getLevelChangeBitmap(levels, filterImage);
    }
    
    /**
     * Two passes over the same GPUImage, which keeps the original image throughout: the first
     * renders a contrasted, blurred copy, and the second screen-blends the original with that
     * copy.
     */
    private Bitmap getShiny(Bitmap orgBitmap) {
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(orgBitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.09f);
        GPUImageGaussianBlurFilter gaussianFilter = new GPUImageGaussianBlurFilter();
        gaussianFilter.setBlurSize(3);
        GPUImageOpacityFilter opacityFilter = new GPUImageOpacityFilter();
        // range(127, 0.0f, 1.0f) works out to 1.0 * 127 / 100 + 0 = 1.27.
        opacityFilter.setOpacity(range(127, 0.0f, 1.0f));
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(gaussianFilter);
        filterGroup.addFilter(opacityFilter);
        
        mGPUImage.setFilter(filterGroup);
        GPUImageScreenBlendFilter screenBlendFilter = new GPUImageScreenBlendFilter();
        
        // Rendering now freezes the first pass into grpBitmap before the filter is swapped; the
        // blend filter takes it as its second input.
        Bitmap grpBitmap = mGPUImage.getBitmapWithFilterApplied();
        screenBlendFilter.setBitmap(grpBitmap);
        // Replaces the group, so this render starts again from the original image and lightens it
        // with the blurred copy.
        mGPUImage.setFilter(screenBlendFilter);
        
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
        
    }
    
    /**
     * Reuses getShiny and then renders its result once more through grayscale in a second
     * GPUImage.
     */
    private Bitmap getShinyBlack(Bitmap orgBiamap) {
        orgBiamap = getShiny(orgBiamap);
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(orgBiamap);
        
        GPUImageGrayscaleFilter grayScaleFilter = new GPUImageGrayscaleFilter();
        mGPUImage.setFilter(grayScaleFilter);
        
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
    }
    
    /**
     * Three renders: a contrast-only copy, a contrast-plus-opacity copy of the original, and a
     * final pass over the contrast-only copy that screen-blends the second render, desaturates and
     * adds a vignette.
     */
    private Bitmap getFadeBlack(Bitmap originBitmap) {
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(originBitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.09f);
        mGPUImage.setFilter(contrastFilter);
        
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();

        GPUImageOpacityFilter opacityFilter = new GPUImageOpacityFilter();
        opacityFilter.setOpacity(range(127, 0.0f, 1.0f));
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        
        // The same contrastFilter instance also sits in this group, so both renders use contrast
        // 1.09.
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(opacityFilter);
        
        mGPUImage.setFilter(filterGroup);

        Bitmap grpBitmap  = mGPUImage.getBitmapWithFilterApplied();
        GPUImageScreenBlendFilter screenBlendFilter = new GPUImageScreenBlendFilter();
        screenBlendFilter.setBitmap(grpBitmap);
        GPUImageSaturationFilter saturationBlackFilter = new GPUImageSaturationFilter();
        saturationBlackFilter.setSaturation(0.85f);
        
        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        // Vignette centred at (0.5, 0.5), in black, starting at 0.3 and ending at 1.2; a larger
        // end value than the 0.8 used elsewhere spreads the darkening over a wider band.
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(pointF, new float[] {
                0.0f, 0.0f, 0.0f }, 0.3f, 1.2f);
        
        // A second GPUImage is needed because the final pass starts from the contrast-only bitmap
        // rather than the original image held by the first one.
        GPUImage mGPUImage2 = new GPUImage(mContext);
        mGPUImage2.setImage(bitmap);
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(screenBlendFilter);
        filterGroup.addFilter(saturationBlackFilter);
        filterGroup.addFilter(vignetteFilter);
        
        mGPUImage2.setFilter(filterGroup);
        
        Bitmap dstBitmap  = mGPUImage2.getBitmapWithFilterApplied();
        mGPUImage2.deleteImage();
        
        return dstBitmap;
        
    }
    
    /**
     * One pass raising contrast to 1.15.
     */
    private Bitmap getAutoContrast(Bitmap diskBitmap) {
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.15f);
        mGPUImage.setFilter(contrastFilter);
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        
        mGPUImage.deleteImage();
        return bitmap;

    }
    
    /**
     * Contrast 1.09, then red scaled by 1.09 and blue by 0.85, with green left at the filter's
     * default of 1.0.
     */
    private Bitmap getWarmYellow(Bitmap diskBitmap) {
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.09f);
        
        GPUImageRGBFilter rgbfilter = new GPUImageRGBFilter();
        rgbfilter.setRed(1.09f);
        rgbfilter.setBlue(0.85f);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(rgbfilter);
        
        mGPUImage.setFilter(filterGroup);
        
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
        
    }
    
    /**
     * Contrast 1.15, then red 0.91, green 1.165 and blue 1.09.
     */
    private Bitmap getCrossProcess(Bitmap diskBitmap) {
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.15f);
        
        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter();
        rgbFilter.setRed(0.91f);
        rgbFilter.setGreen(1.165f);
        rgbFilter.setBlue(1.09f);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(rgbFilter);
        
        mGPUImage.setFilter(filterGroup);
        
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;

    }
    
    /**
     * Contrast is raised before grayscale, so the stretch applies to colour values and the grey
     * image inherits it.
     */
    private Bitmap getBW(Bitmap diskBitmap) {
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.09f);
        
        GPUImageGrayscaleFilter grayScaleFilter = new GPUImageGrayscaleFilter();
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(grayScaleFilter);
        
        mGPUImage.setFilter(filterGroup);
        
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
        
    }
    
    /**
     * Contrast below 1 (0.75) flattens the image, saturation 0.85 mutes colours, then red and
     * green are raised to 1.09 with blue kept at 1.0.
     */
    private Bitmap getVintage(Bitmap diskBitmap){
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(0.75f);
        
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.85f);
        
        
        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(1.09f);
        rgbFilter.setGreen(1.09f);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(rgbFilter);
        
        
        mGPUImage.setFilter(filterGroup);
        
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
    }
    /**
     * One pass with sharpness 2.0.
     */
    private Bitmap getSharpen(Bitmap srcBitmap) {
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(srcBitmap);

        GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
        sharpenFilter.setSharpness(2.0f);
        
        mGPUImage.setFilter(sharpenFilter);
        
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    /**
     * Strong contrast 1.3, slight desaturation 0.97, then a black vignette from 0.3 to 0.8 around
     * the centre.
     */
    private Bitmap getLomoArt(Bitmap diskBitmap) {
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.3f);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.97f);
        
        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(pointF, new float[] {
                0.0f, 0.0f, 0.0f }, 0.3f, 0.8f);

        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(vignetteFilter);
        
        mGPUImage.setFilter(filterGroup);
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
    }
   
    /**
     * Two renders on one GPUImage that still holds the original: the graded copy from the first
     * group becomes the second input of a multiply blend over the original, and a vignette
     * follows.
     */
    private Bitmap getDraken(Bitmap diskBitmap) {
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(0.8f);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.8f);
        
        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(1.25f);
        rgbFilter.setGreen(1.11f);
        rgbFilter.setBlue(0.97f);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(rgbFilter);

        mGPUImage.setFilter(filterGroup);
        
        GPUImageMultiplyBlendFilter multyBlendFilter = new GPUImageMultiplyBlendFilter();
        // The first group must be rendered before the filter is replaced, since the multiply blend
        // needs this bitmap as its second input.
        Bitmap grpBitmap = mGPUImage.getBitmapWithFilterApplied();
        multyBlendFilter.setBitmap(grpBitmap);

        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(pointF, new float[] {
                0.0f, 0.0f, 0.0f }, 0.3f, 0.8f);

        
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(multyBlendFilter);
        filterGroup.addFilter(vignetteFilter);
        
        mGPUImage.setFilter(filterGroup);
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
    }
    
    /**
     * Three stages: grp is a blue-shifted version of the input, grp2 tints grp further at 0.76
     * opacity, and the last stage darken-blends grp with grp2 and adds a vignette.
     */
    private Bitmap getCyanoType(Bitmap diskBitmap) {
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.09f);

        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(0.7f);
        rgbFilter.setBlue(1.3f);
        

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.9f);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(rgbFilter);

        
        mGPUImage.setFilter(filterGroup);
        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        
        GPUImage mGPUImage2 = new GPUImage(mContext);
        mGPUImage2.setImage(grp);
        GPUImageSaturationFilter saturationFilter2 = new GPUImageSaturationFilter();
        saturationFilter2.setSaturation(0.8f);
        GPUImageRGBFilter rgbFilter2 = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter2.setRed(0.7f);
        rgbFilter2.setGreen(1.1f);
        rgbFilter2.setBlue(1.3f);
        GPUImageOpacityFilter opacityFilter = new GPUImageOpacityFilter();
        // range(76, 0.0f, 1.0f) gives 1.0 * 76 / 100 = 0.76.
        opacityFilter.setOpacity(range(76, 0.0f, 1.0f));
        
        GPUImageFilterGroup filterGroup2 = new GPUImageFilterGroup();
        filterGroup2.addFilter(saturationFilter2);
        filterGroup2.addFilter(rgbFilter2); 
        filterGroup2.addFilter(opacityFilter);
        
        mGPUImage2.setFilter(filterGroup2);
        Bitmap grp2 = mGPUImage2.getBitmapWithFilterApplied();
        
        GPUImageDarkenBlendFilter darkenFilter = new GPUImageDarkenBlendFilter();
        darkenFilter.setBitmap(grp2);
         

        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(pointF, new float[] {
                0.0f, 0.0f, 0.0f }, 0.3f, 0.8f);

        GPUImage mGPUImage3 = new GPUImage(mContext);
        // Starts from grp, not the original, so the darken blend compares the first-stage result
        // with its own tinted copy.
        mGPUImage3.setImage(grp);
        filterGroup2 = new GPUImageFilterGroup();
        filterGroup2.addFilter(darkenFilter);
        filterGroup2.addFilter(vignetteFilter);
        
        mGPUImage3.setFilter(filterGroup2);
        
        
        Bitmap bitmap = mGPUImage3.getBitmapWithFilterApplied();
        mGPUImage3.deleteImage();
        return bitmap;
    }
    
    /**
     * One group: saturation 0.94, a green-leaning RGB shift (0.88, 1.06, 0.88) and a black
     * vignette from 0.3 to 0.95.
     */
    private Bitmap getToy(Bitmap diskBitmap) {
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.94f);

        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(0.88f);
        rgbFilter.setGreen(1.06f);
        rgbFilter.setBlue(0.88f);
        
        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(pointF, new float[] {
                0.0f, 0.0f, 0.0f }, 0.3f, 0.95f);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(rgbFilter);
        filterGroup.addFilter(vignetteFilter);
        
        mGPUImage.setFilter(filterGroup);
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return bitmap;
    }
    
    /**
     * Overlay-texture recipe; the texture is fitted to the image's orientation and size before
     * being blended in.
     */
    private Bitmap getRetro(Bitmap diskBitmap) {
        int imgW = diskBitmap.getWidth();
        int imgH = diskBitmap.getHeight();
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        // Decodes the texture at half its width and height in RGB_565, which cuts its memory
        // fourfold; getOverlayBitmap later stretches it to the image size anyway.
        op.inSampleSize = 2;
        op.inPreferredConfig=Bitmap.Config.RGB_565; 
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.layer_overlay_retro, op);

        // Landscape input (width greater than height) turns the texture by -90 degrees; square or
        // portrait input uses it as decoded.
        if(imgW > imgH) {
            bitmap = rotate(bitmap, -90);
        }
        
        // Rendered before any filter is set; this bitmap is read only for its size, to scale the
        // overlay.
        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);
        
        GPUImageOverlayBlendFilter overlayFilter = new GPUImageOverlayBlendFilter();
        overlayFilter.setBitmap(overlayRetro);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.12f);

        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(1.09f);
        rgbFilter.setBlue(0.88f);
        
        PointF pointF = new PointF();
        pointF.x = 0.5f;
        pointF.y = 0.5f;
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(pointF,
                new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 1.2f);

        // Overlay blend comes after the colour grade, so the texture sits on the graded colours,
        // and the vignette darkens the texture as well.
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(rgbFilter);
        filterGroup.addFilter(overlayFilter);
        filterGroup.addFilter(vignetteFilter);
        
        mGPUImage.setFilter(filterGroup);
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    
    private Bitmap getRainbow(Bitmap diskBitmap) {
        int imgW = diskBitmap.getWidth();
        int imgH = diskBitmap.getHeight();

        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inSampleSize = 2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.layer_normal_rainbow, op);

        // Like the retro texture, this one is turned by -90 degrees for landscape input, whereas
        // the colorize, scratch, paper and sketch textures are turned by +90.
        if (imgW > imgH) {
            bitmap = rotate(bitmap, (-90));
        }
        
        // Rendered only to provide the target width and height for the overlay.
        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);
        
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.15f);
        
        GPUImageOverlayBlendFilter overlayFilter = new GPUImageOverlayBlendFilter();
        overlayFilter.setBitmap(overlayRetro);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(overlayFilter);

        mGPUImage.setFilter(filterGroup);
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    
    /**
     * Same flow as getRainbow with a different texture, turned +90 degrees for landscape input.
     */
    private Bitmap getColorize(Bitmap diskBitmap) {

        int orgW = diskBitmap.getWidth();
        int orgH = diskBitmap.getHeight();

        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inSampleSize = 2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.layer_overlay_colorize, op);

        if (orgW > orgH) {
            bitmap = rotate(bitmap, (90));
        }

        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.15f);

        GPUImageOverlayBlendFilter overlayFilter = new GPUImageOverlayBlendFilter();
        overlayFilter.setBitmap(overlayRetro);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(overlayFilter);

        mGPUImage.setFilter(filterGroup);
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    
    /**
     * Grades the image (contrast 1.06, saturation 0.91, warmer RGB) and multiplies the scratch
     * texture over it, so the texture can only darken.
     */
    private Bitmap getScratch(Bitmap diskBitmap) {

        int orgW = diskBitmap.getWidth();
        int orgH = diskBitmap.getHeight();

        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inSampleSize = 2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.layer_normal_scratch, op);

        // Landscape input (width greater than height) turns the texture by +90 degrees before
        // scaling.
        if (orgW > orgH) {
            bitmap = rotate(bitmap, (90));
        }
        
        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.06f);
        
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.91f);
        
        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(1.06f);
        rgbFilter.setBlue(0.94f);
        

        // Multiply is the last filter in the group, so the texture darkens the already graded
        // image.
        GPUImageMultiplyBlendFilter multyBlendFilter = new GPUImageMultiplyBlendFilter();
        multyBlendFilter.setBitmap(overlayRetro);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(rgbFilter);
        filterGroup.addFilter(multyBlendFilter);
        
        
        mGPUImage.setFilter(filterGroup);
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    
    /**
     * Contrast 1.06 and saturation 0.94, then the paper texture is multiplied over the result.
     */
    private Bitmap getPaper(Bitmap diskBitmap) {
        int orgW = diskBitmap.getWidth();
        int orgH = diskBitmap.getHeight();

        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inSampleSize = 2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.layer_multiply_paper, op);

        if (orgW > orgH) {
            bitmap = rotate(bitmap, (90));
        }
        
        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.06f);
        
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.94f);
        

        GPUImageMultiplyBlendFilter multyBlendFilter = new GPUImageMultiplyBlendFilter();
        multyBlendFilter.setBitmap(overlayRetro);
        
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(multyBlendFilter);
        
        mGPUImage.setFilter(filterGroup);
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    
    /**
     * Three renders on one GPUImage: grp for the overlay size, a Kuwahara-smoothed copy, and a
     * final sketch pass blended with both.
     */
    private Bitmap getSketch(Bitmap diskBitmap) {
       
        int orgW = diskBitmap.getWidth();
        int orgH = diskBitmap.getHeight();

        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inSampleSize = 2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.layer_overlay_sketch, op);

        if (orgW > orgH) {
            bitmap = rotate(bitmap, (90));
        }
               

        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);
        
        GPUImageKuwaharaFilter kuwaharaFilter = new GPUImageKuwaharaFilter();
        kuwaharaFilter.setRadius(5);
        
        // Radius 5 smooths the image into flat patches; that render becomes the multiply input
        // below.
        mGPUImage.setFilter(kuwaharaFilter);
        Bitmap grpBitmap = mGPUImage.getBitmapWithFilterApplied();

        
        GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
        GPUImageMultiplyBlendFilter multyBlendFilter = new GPUImageMultiplyBlendFilter();
        multyBlendFilter.setBitmap(grpBitmap);
        
        GPUImageOverlayBlendFilter overlayFilter = new GPUImageOverlayBlendFilter();
        overlayFilter.setBitmap(overlayRetro);
       
                
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        // The sketch filter turns the original into line work, the multiply blend lays the
        // smoothed copy onto it, and the overlay blend adds the texture last.
        filterGroup.addFilter(sketchFilter);
        filterGroup.addFilter(multyBlendFilter); 
        filterGroup.addFilter(overlayFilter);
        mGPUImage.setFilter(filterGroup);
        
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
    
    /**
     * Instead of rotating one texture, landscape input (width greater than height) loads a
     * separate horizontal heart drawable; square and portrait input use the portrait one.
     */
    private Bitmap getHeart(Bitmap diskBitmap) {
        
        int orgW = diskBitmap.getWidth();
        int orgH = diskBitmap.getHeight();
        
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(diskBitmap);
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inSampleSize = 2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap;
        if(orgW > orgH) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.layer_screen_heart_h, op);
        } else {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.layer_screen_heart, op);
        }
         
        Bitmap grp = mGPUImage.getBitmapWithFilterApplied();
        Bitmap overlayRetro = getOverlayBitmap(grp, bitmap);
        
        // Hue 0.98, saturation 1.02 and an RGB scale of (0.82, 0.91, 0.94) dim the image before
        // the heart texture is screen-blended, which can only lighten it.
        GPUImageHueFilter hueFilter = new GPUImageHueFilter();
        hueFilter.setHue(0.98f);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(1.02f);

        GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
        rgbFilter.setRed(0.82f);
        rgbFilter.setGreen(0.91f);
        rgbFilter.setBlue(0.94f);
      

        GPUImageScreenBlendFilter screenBlendFilter = new GPUImageScreenBlendFilter();
        screenBlendFilter.setBitmap(overlayRetro);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(hueFilter);
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(rgbFilter);
        filterGroup.addFilter(screenBlendFilter);

        mGPUImage.setFilter(filterGroup);
        Bitmap dstBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.deleteImage();
        return dstBitmap;
    }
}
