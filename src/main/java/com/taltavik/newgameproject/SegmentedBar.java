/*
 * Splits a bar length into segments of 100 units each, plus a shorter final one, and gives each
 * segment a color from a fixed palette. It reports how full the active segment is for a given
 * progress value. createSegments runs once from the constructor, and getRemainingFraction reads
 * the segments it made.
 */
package com.taltavik.newgameproject;

public class SegmentedBar {
    public float totalLength;
    public Segment[] segments;
    public static int[][] segmentColors = new int[][]{
            {255, 0, 0},    //Red
            {7, 121, 234},  //Blue
            {69, 219, 79},  //Green
            {255, 240, 10}, //Yellow
            {1, 63, 135},   //Navy
            {51, 255, 204}, //Turquoise
            {255, 127, 0},  //Orange
            {102, 153, 255},//Blue-sky
            {0, 153, 0},    //Green2
            {255, 204, 0},  //Yellow-orange
            {113, 0, 211},  //Purple
            {255, 153, 255},//Pink
            {255, 153, 102},//Light orange
            {51, 255, 102}, //Light green
            {255, 255, 51}, //Yellow-2
            {255, 102, 255},//Purple-light
            {51, 153, 255}, //Blue-medium
            {255, 153, 51}, //Yellow-orange
            {153, 51, 255}  //Purple-rich
    };

    public SegmentedBar(float totalLength) {
        this.totalLength = totalLength;
        segments = createSegments(totalLength);
    }

    public void clearSegments() {
        segments = null;
    }

    //Returns how much the progress bar has been charged from 0 to 1.
    //0 means nothing charged, and 1 means fully charged
    public float getRemainingFraction(float progress) {
        if (progress < 0) {
            return 0;
        } else {
            // Progress counts down from totalLength, and the consumed amount picks the segment
            // from the front. Example: totalLength 250 and progress 180 consume 70, so segment 0
            // is active and the result is 1 - 70/100 = 0.3.
            float fullSegmentsProgress = totalLength - progress;
            float currSegmentProgress = fullSegmentsProgress % 100;
            int currSegment = (int) (fullSegmentsProgress / 100f);
            // Once every segment is used up, as with progress 0 and a total of 200, the result is
            // 0.
            if (currSegment >= segments.length) {
                return 0;
            } else {
                return 1 - currSegmentProgress / segments[currSegment].getLength();
            }
        }
    }

    /**
     * Example: 250 gives two full segments and a final one of 50. Colors are assigned from the
     * end, so the last segment gets palette entry 0 and segment i gets entry count-1-i, wrapping
     * after 19 entries.
     */
    public final Segment[] createSegments(float totalLength) {
        int fullSegmentCount = (int) (totalLength / 100);
        float partialSegmentLength = totalLength % 100;
        int segmentCount = partialSegmentLength > 0 ? fullSegmentCount + 1 : fullSegmentCount;
        Segment[] segments = new Segment[segmentCount];
        for (int i = 0; i < segments.length; i++) {
            int segmentColorIndex = (segments.length - i - 1) % segmentColors.length;
            int[] segmentColor = segmentColors[segmentColorIndex];
            int red = segmentColor[0];
            int green = segmentColor[1];
            int blue = segmentColor[2];
            float length = (i == segments.length - 1 && partialSegmentLength > 0) ? partialSegmentLength : 100;
            segments[i] = new Segment(red, green, blue, length);
        }
        return segments;
    }

    /**
     * An inner non-static class, so each Segment keeps a reference to its bar. It holds RGB
     * components from the palette and a length in bar units.
     */
    public class Segment {
        public int red;
        public int blue;
        public int green;
        public float length;

        public Segment(int red, int green, int blue, float length) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.length = length;
        }

        public float getLength() {
            return length;
        }
    }
}
