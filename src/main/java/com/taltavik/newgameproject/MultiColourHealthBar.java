/*
 * Splits a total health value into stacked bar frames of 100 points each, with any remainder as
 * the last frame, and colours each frame from a fixed palette. remainingFraction maps a current
 * health value to how full the frame being drained is. Frames drain from index 0 upward.
 */
package com.taltavik.newgameproject;

public class MultiColourHealthBar {
    public HealthFrame[] frames;
    /**
     * Each row is an r, g, b triple; createFrames reads the rows in reverse frame order and wraps
     * around with the modulo when there are more frames than rows.
     */
    public static int colours[][] = new int[][]{
            {255,0,0},
            {7,121,234},
            {69,219,79},
            {255,240,10},
            {1,63,135},
            {51,255,204},
            {255,127,0},
            {102,153,255},
            {0,153,0},
            {255,204,0},
            {113,00,211},
            {255,153,255},
            {255,153,102},
            {51,255,102},
            {255,255,51},
            {255,102,255},
            {51,153,255},
            {255,153,51},
            {153,51,255},

    };

    public float totalHealth;
    public MultiColourHealthBar(float health)
    {
        this.totalHealth = health;
        frames = createFrames(totalHealth);
    }

    public void clearFrames()
    {
        frames = null;
    }

    public float remainingFraction(float health)
    {
        if (health<0)
            return 0;

        float changedHealth = totalHealth - health;

        // Example: totalHealth 250 gives frames of 100, 100 and 50. At health 180 the lost 70
        // falls in frame 0, giving 1 - 70/100 = 0.3. At health 10 the lost 240 falls in frame 2,
        // giving 1 - 40/50 = 0.2.
        int currentFilledFrame = (int)(changedHealth/100);

        //all frames are used up
        if( currentFilledFrame >= frames.length)
            return 0;

        float sub = changedHealth%100;
        return 1.0f- (sub / frames[currentFilledFrame].getValue());
    }


    public final HealthFrame[] createFrames(float health)
    {
        int frames = (int)(health / 100);
        float rem = health % 100;

        if(rem > 0 )
            frames++;

        HealthFrame[] array = new HealthFrame[frames];
        for (int i = 0; i < frames; i++) {
            // Frame count minus index picks the colour, so the last frame always gets colours[0]
            // and a bar of 3 frames uses rows 2, 1, 0. Health that is a multiple of 100 gives no
            // partial frame, and health 0 gives an empty array.
            int[] colourV = colours[(frames  - i - 1)% colours.length];
            float value = 100;
            if( i == frames- 1 && rem > 0  )//last round not fully filled
                value = rem;
            array[i] = new HealthFrame(colourV[0],colourV[1],colourV[2],value);
        }
        return array;
    }

    public class HealthFrame
    {
        public int r;
        public int g;
        public int b;


        public float value;

        public HealthFrame(int r,int g,int b,float value){
            this.r = r;
            this.g = g;
            this.b = b;
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }
}
