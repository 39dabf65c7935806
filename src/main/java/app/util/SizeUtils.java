/*
 * Picks sizes from candidate lists by aspect ratio, taken as height divided by width, and by area
 * or megapixels, and rescales sizes to an aspect. The two find methods copy the list and sort it
 * with getAspectComparator so the nearest ratio comes first. They then take that first ratio as
 * best and keep only sizes with exactly that ratio. An empty list makes them throw
 * IndexOutOfBoundsException.
 */
package app.util;

import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SizeUtils {
    /**
     * Rounds the pixel count to whole millions, e.g. 1920x1080 = 2,073,600 gives 2.
     */
    private static int getMegaPixels(Size size) {
        return Math.round((size.getWidth() * size.getHeight()) / 1000000.0f);
    }

    /**
     * Builds a new list of new Size objects, so sorting leaves the caller's list unchanged.
     */
    private static List copySizes(List<Size> list) {
        ArrayList copies = new ArrayList();
        for (Size size : list) {
            copies.add(new Size(size.getWidth(), size.getHeight()));
        }
        return copies;
    }

    /**
     * Returns the best-ratio size whose area is nearest the target's, and a tie keeps the earlier,
     * wider one. E.g. target 1080x1920 with candidates 1080x1920 and 720x1280, both 16:9, gives
     * 1080x1920.
     */
    public static Size findClosestSizeByArea(List<Size> list, Size size) {
        float targetRatio = ((float) size.getHeight()) / ((float) size.getWidth());
        List sortedSizes = copySizes(list);
        Collections.sort(sortedSizes, SizeComparators.getAspectComparator(targetRatio));
        float bestRatio = ((float) (((Size) sortedSizes.get(0)).getHeight())) / ((float) (((Size) sortedSizes.get(0)).getWidth()));
        int targetArea = size.getWidth() * size.getHeight();
        Size closest = (Size) sortedSizes.get(0);
        int minDifference = Integer.MAX_VALUE;
        for (Size candidate : (List<Size>) sortedSizes) {
            if (((float) candidate.getHeight()) / ((float) candidate.getWidth()) == bestRatio) {
                int difference = Math.abs((candidate.getWidth() * candidate.getHeight()) - targetArea);
                if (difference < minDifference) {
                    closest = candidate;
                    minDifference = difference;
                }
            }
        }
        return closest;
    }

    /**
     * Same-ratio sizes come wider first, so the last one reaching minMegaPixels is the smallest
     * that qualifies: with 4000x3000 (12), 2000x1500 (3), 640x480 (0) and a minimum of 2, it
     * returns 2000x1500.
     */
    public static Size findSizeWithMinPixels(List<Size> list, Size size, int minMegaPixels) {
        float targetRatio = ((float) size.getHeight()) / ((float) size.getWidth());
        List sortedSizes = copySizes(list);
        Collections.sort(sortedSizes, SizeComparators.getAspectComparator(targetRatio));
        float bestRatio = ((float) (((Size) sortedSizes.get(0)).getHeight())) / ((float) (((Size) sortedSizes.get(0)).getWidth()));
        Size result = null;
        for (Size candidate : (List<Size>) sortedSizes) {
            if (bestRatio == ((float) candidate.getHeight()) / ((float) candidate.getWidth()) && minMegaPixels <= getMegaPixels(candidate)) {
                result = candidate;
            }
        }
        if (result != null) {
            return result;
        }
        // The first sorted size defines bestRatio, so when nothing qualifies this loop returns
        // that first, widest element.
        Size fallback = (Size) sortedSizes.get(0);
        for (Size candidate : (List<Size>) sortedSizes) {
            if (bestRatio == ((float) candidate.getHeight()) / ((float) candidate.getWidth())) {
                return candidate;
            }
        }
        return fallback;
    }

    /**
     * Shrinks one side to reach the target ratio. A size wider than the target gets width
     * height/targetRatio, and a taller one gets height width*targetRatio, both rounded. E.g.
     * 1920x1080 with aspect 4x3: 0.5625 < 0.75, so 1440x1080.
     */
    public static Size getFittingSize(Size size, Size aspect) {
        float ratio = ((float) size.getHeight()) / ((float) size.getWidth());
        float targetRatio = ((float) aspect.getHeight()) / ((float) aspect.getWidth());
        Size original = new Size(size.getWidth(), size.getHeight());
        Size narrowed = new Size(Math.round(((float) size.getHeight()) / targetRatio), size.getHeight());
        boolean narrower = ratio < targetRatio;
        Size shortened = new Size(size.getWidth(), Math.round(((float) size.getWidth()) * targetRatio));
        boolean shorter = ratio > targetRatio;
        return narrower ? narrowed : shorter ? shortened : original;
    }

    /**
     * Sizes other than 3x4 and 1x1 scale to targetHeight, e.g. 16x9 at 1080 gives 1920x1080. For
     * 3x4 or 1x1 with a non-square target, targetWidth is kept instead: 3x4 at 1080x1920 gives
     * 1080x1440. Integer division truncates.
     */
    public static Size getSizeForAspect(int targetWidth, int targetHeight, Size size) {
        int width = size.getWidth();
        int height = size.getHeight();
        if ((width != 3 || height != 4) && (width != 1 || height != 1)) {
            return new Size((width * targetHeight) / height, targetHeight);
        } else if (targetWidth != targetHeight) {
            return new Size(targetWidth, (height * targetWidth) / width);
        } else {
            return new Size((width * targetHeight) / height, targetHeight);
        }
    }

    /**
     * The ascending area sort makes the loop end on the largest size whose height/width is below
     * Float.MAX_VALUE, which leaves out zero-width sizes; an empty list gives null.
     */
    public static Size getLargestSize(List<Size> list) {
        List sortedSizes = copySizes(list);
        Collections.sort(sortedSizes, SizeComparators.areaComparator);
        Size largest = null;
        for (Size candidate : (List<Size>) sortedSizes) {
            if (((float) candidate.getHeight()) / ((float) candidate.getWidth()) < Float.MAX_VALUE) {
                largest = candidate;
            }
        }
        return largest;
    }

    public abstract static class SizeComparators {
        /**
         * Sorts by ascending area, computed in long so large products cannot overflow int.
         */
        public static Comparator areaComparator = (Comparator<Size>) (size, other) -> Long.signum((long) size.getWidth() * size.getHeight() - (long) other.getWidth() * other.getHeight());
        /**
         * Sorts by descending width, then by descending height.
         */
        public static Comparator sizeComparator = (Comparator<Size>) (size, other) -> {
            if (other.getWidth() > size.getWidth()) {
                return 1;
            }
            if (other.getWidth() < size.getWidth()) {
                return -1;
            }
            if (other.getHeight() > size.getHeight()) {
                return 1;
            }
            return other.getHeight() < size.getHeight() ? -1 : 0;
        };

        /**
         * Orders by distance of height/width from targetRatio; equal ratios go wider first, then taller.
         */
        public static Comparator getAspectComparator(float targetRatio) {
            return (Comparator<Size>) (size, other) -> {
                float ratio = ((float) size.getHeight()) / ((float) size.getWidth());
                float otherRatio = ((float) other.getHeight()) / ((float) other.getWidth());
                if (ratio == otherRatio) {
                    if (other.getWidth() > size.getWidth()) {
                        return 1;
                    }
                    if (other.getWidth() < size.getWidth()) {
                        return -1;
                    }
                    if (other.getHeight() > size.getHeight()) {
                        return 1;
                    }
                    return other.getHeight() < size.getHeight() ? -1 : 0;
                } else if (Math.abs(ratio - targetRatio) - Math.abs(otherRatio - targetRatio) > 0.0f) {
                    return 1;
                } else {
                    return -1;
                }
            };
        }
    }
}
