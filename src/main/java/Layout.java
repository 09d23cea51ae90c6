/*
 * Loads fourteen skin images and paints a screen-sized background from them, recording where play
 * areas fall in public static coordinates. loadSkins must run before each createBackground,
 * because createBackground drops the image array when it finishes. Panels, corners and logo are
 * always painted. The areas argument adds two tile rows when 0, or, when 1, a field, two preview
 * boxes and two level boxes whose positions it publishes. Every drawImage call anchors at left and
 * top, so each position is computed as a top-left corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Layout
{
    /**
     * Slots by resource: 0 to 3 corners, 4 field, 5 level, 6 logo, 7 preview, 8 to 11 the bottom,
     * left, right and top panels, 12 and 13 tile rows.
     */
    private static Image[]  skinImages = new Image[14];

    /**
     * fieldWidth and fieldHeight come from loadSkins. bottomPanelY, topPanelHeight, leftPanelWidth
     * and centerWidth come from every createBackground, and the rest only from createBackground
     * with areas 1.
     */
    public static int       fieldX, fieldY, fieldWidth, fieldHeight,

                            previewX, previewY, previewWidth, previewHeight,
                            levelX, levelY,

                            levelHeight,
                            levelCenterX,
                            levelBoxY,
                            previewCenterX,
                            previewCenterY,
                            topPanelHeight,
                            bottomPanelY,

                            leftPanelWidth,
                            centerWidth;

    public static void loadSkins()
    {
        // Reallocated because createBackground sets the array to null when done.
        skinImages = new Image[14];

        // A failed image leaves its slot and all later slots null, and the field size then stays
        // unset; the exception is only printed.
        try
        {
            skinImages[0] = Image.createImage("/skin/corner-1.png");
            skinImages[1] = Image.createImage("/skin/corner-2.png");
            skinImages[2] = Image.createImage("/skin/corner-3.png");
            skinImages[3] = Image.createImage("/skin/corner-4.png");

            skinImages[4] = Image.createImage("/skin/game_field.png");
            skinImages[5] = Image.createImage("/skin/game_level.png");
            skinImages[6] = Image.createImage("/skin/game_logo.png");
            skinImages[7] = Image.createImage("/skin/game_preview.png");

            skinImages[8] = Image.createImage("/skin/pan_bottom.png");
            skinImages[9] = Image.createImage("/skin/pan_left.png");
            skinImages[10] = Image.createImage("/skin/pan_right.png");
            skinImages[11] = Image.createImage("/skin/pan_top.png");

            skinImages[12] = Image.createImage("/skin/tile_top.png");
            skinImages[13] = Image.createImage("/skin/tile_bottom.png");

            fieldWidth = skinImages[4].getWidth();
            fieldHeight = skinImages[4].getHeight();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }//end catch
    }//end loadSkins method

    public static Image createBackground(byte areas, int screenWidth, int screenHeight)
    {
        Image bg = null;
        Graphics g = null;
        int i, aspect;
        // A mutable image, so its Graphics can paint. The black fill covers whatever no skin piece
        // reaches.
        bg = Image.createImage(screenWidth, screenHeight);
        g = bg.getGraphics();

        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

/**
Drawing bottom panel
*/
        g.drawImage(skinImages[8], 0, screenHeight - skinImages[8].getHeight(), Graphics.LEFT | Graphics.TOP);

        // Copies are added only when the panel is narrower than the screen. aspect is screen width
        // as a percent of panel width. With 240 over 176, aspect is 136, inside 100 to 200, so one
        // right-aligned copy at x 64 closes the gap. With 240 over 100, aspect is 240, and the
        // loop lays 3 copies at 0, 100 and 200.
        if (skinImages[8].getWidth() < screenWidth)
        {
            aspect = screenWidth * 100 / skinImages[8].getWidth();

            if ((aspect > 100) & (aspect < 200))
            {
                g.drawImage(skinImages[8], screenWidth - skinImages[8].getWidth(), screenHeight - skinImages[8].getHeight(), Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                for (i = 0; i < aspect / 100 + 1; i++)
                {
                    g.drawImage(skinImages[8], skinImages[8].getWidth() * i, screenHeight - skinImages[8].getHeight(), Graphics.LEFT | Graphics.TOP);
                }//end for
            }//end else
        }//end if

        // The top edge of the bottom panel.
        bottomPanelY = screenHeight - skinImages[8].getHeight();
/**
Drawing top panel
*/
        g.drawImage(skinImages[11], 0, 0, Graphics.LEFT | Graphics.TOP);

        // Same tiling rule as the bottom panel, on row 0.
        if (skinImages[11].getWidth() < screenWidth)
        {
            aspect = screenWidth * 100 / skinImages[11].getWidth();

            if ((aspect > 100) & (aspect < 200))
            {
                g.drawImage(skinImages[11], screenWidth - skinImages[11].getWidth(), 0, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                for (i = 0; i < aspect / 100 + 1; i++)
                {
                    g.drawImage(skinImages[11], skinImages[11].getWidth() * i, 0, Graphics.LEFT | Graphics.TOP);
                }//end for
            }//end else
        }//end if

        topPanelHeight = skinImages[11].getHeight();
/**
Drawing tile rows below the top panel and above the bottom panel
*/
        if (areas == 0)
        {
            // One extra tile covers any remainder. For example, width 240 with 32-pixel tiles
            // gives 8 tiles spanning 256 pixels, and the image edge clips the excess.
            int count = screenWidth / skinImages[12].getWidth() + 1;

            for (i = 0; i < count; i++)
            {
                g.drawImage(skinImages[12], skinImages[12].getWidth() * i, skinImages[11].getHeight(), Graphics.LEFT | Graphics.TOP);
            }//end for

            count = screenWidth / skinImages[13].getWidth() + 1;

            for (i = 0; i < count; i++)
            {
                // The top row starts at the top panel's height, and the bottom row sits directly
                // above the bottom panel.
                g.drawImage(skinImages[13], skinImages[13].getWidth() * i, screenHeight - (skinImages[8].getHeight() + skinImages[13].getHeight()), Graphics.LEFT | Graphics.TOP);
            }//end for
        }//end if
/**
Drawing corners and side panels
*/
        g.drawImage(skinImages[0], screenWidth - skinImages[0].getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        // Corners are drawn over the panels already painted: slot 0 top-right, 1 bottom-right, 2
        // bottom-left, 3 top-left.
        g.drawImage(skinImages[1], screenWidth - skinImages[1].getWidth(), screenHeight - skinImages[1].getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(skinImages[2], 0, screenHeight - skinImages[2].getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(skinImages[3], 0, 0, Graphics.LEFT | Graphics.TOP);

        // Each side panel starts below its top corner. When the gap between its two corners is
        // taller than the image, a second copy is aligned to end at the bottom corner, overlapping
        // the first.
        g.drawImage(skinImages[9], 0, skinImages[3].getHeight(), Graphics.LEFT | Graphics.TOP);
        aspect = screenHeight - (skinImages[2].getHeight() + skinImages[3].getHeight());

        if (aspect > skinImages[9].getHeight())
        {
            g.drawImage(skinImages[9], 0, screenHeight - (skinImages[2].getHeight() + skinImages[9].getHeight()), Graphics.LEFT | Graphics.TOP);
        }//end if

        g.drawImage(skinImages[10], screenWidth - skinImages[10].getWidth(), skinImages[0].getHeight(), Graphics.LEFT | Graphics.TOP);
        aspect = screenHeight - (skinImages[1].getHeight() + skinImages[0].getHeight());

        if (aspect > skinImages[10].getHeight())
        {
            g.drawImage(skinImages[10], screenWidth - skinImages[10].getWidth(), screenHeight - (skinImages[1].getHeight() + skinImages[10].getHeight()), Graphics.LEFT | Graphics.TOP);
        }//end if


        leftPanelWidth = skinImages[9].getWidth();
        // Width left between the side panels; for example, 240 minus 20 and 24 gives 196.
        centerWidth = screenWidth - (leftPanelWidth + skinImages[10].getWidth());

        // Centred on DisplayCanvas.screenWidth rather than the screenWidth argument.
        g.drawImage(skinImages[6], DisplayCanvas.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
/**
Depending from layout drawing additional game images
*/
        if (areas == 1)
        {
            // The field is centred vertically between the panels and flush with the left panel.
            // With screen 320, top 30, bottom 20 and field 250, (320 - 50 - 250) >> 1 is 10,
            // giving y 40.
            int p = (screenHeight - (skinImages[11].getHeight() + skinImages[8].getHeight()) - skinImages[4].getHeight()) >> 1;
            p += skinImages[11].getHeight();
            int x = skinImages[9].getWidth();
            g.drawImage(skinImages[4], x, p, Graphics.LEFT | Graphics.TOP);
            // The published field origin sits 2 pixels inside the field image's corner.
            fieldX = x + 2;
            fieldY = p + 2;


            // The upper preview box is flush with the right panel under the top panel; its
            // top-left and size are published.
            x = screenWidth - (skinImages[10].getWidth() + skinImages[7].getWidth());
            int py = skinImages[11].getHeight();
            g.drawImage(skinImages[7], x, py, Graphics.LEFT | Graphics.TOP);
            previewX = x;
            previewY = py;
            previewWidth = skinImages[7].getWidth();
            previewHeight = skinImages[7].getHeight();

            x = screenWidth - (skinImages[10].getWidth() + skinImages[7].getWidth());
            // The lower preview box ends at the bottom panel, and only its centre is published.
            py = screenHeight - (skinImages[8].getHeight() + skinImages[7].getHeight());
            g.drawImage(skinImages[7], x, py, Graphics.LEFT | Graphics.TOP);
            previewCenterX = x + (skinImages[7].getWidth() >> 1);
            previewCenterY = py + (skinImages[7].getHeight() >> 1);


            // height left between the panels and both preview boxes
            int freeHeight = screenHeight - (skinImages[11].getHeight() + skinImages[8].getHeight() + skinImages[7].getHeight() + skinImages[7].getHeight());

            // Subtraction binds before the shift, so p = ((freeHeight >> 1) - level height) >> 1.
            // freeHeight 120 and height 20 give p 20, and the next step puts the upper level box p
            // plus half p, 30 pixels, below the upper preview box.
            p = (freeHeight >> 1) - skinImages[5].getHeight() >> 1;

            p = skinImages[11].getHeight() + skinImages[7].getHeight() + (p + (p >> 1));

            x = screenWidth - (skinImages[5].getWidth() + skinImages[10].getWidth());
            g.drawImage(skinImages[5], x, p, Graphics.LEFT | Graphics.TOP);
            // levelX is the box's horizontal centre and levelY its top.
            levelX = x + (skinImages[5].getWidth() >> 1);
            levelY = p;
            levelHeight = skinImages[5].getHeight();


            // The same gap is recomputed. The lower box sits p pixels above the lower preview box
            // and reuses the upper box's x, so levelCenterX equals levelX.
            p = (freeHeight >> 1) - skinImages[5].getHeight() >> 1;

            py = screenHeight - (skinImages[8].getHeight() + skinImages[7].getHeight() + skinImages[5].getHeight() + p);
            g.drawImage(skinImages[5], x, py, Graphics.LEFT | Graphics.TOP);
            levelCenterX = x + (skinImages[5].getWidth() >> 1);
            levelBoxY = py;
        }//end if

       // Drops the images; the returned background already holds the drawn pixels.
       skinImages = null;
       return bg;
    }//end createBackground method


}
