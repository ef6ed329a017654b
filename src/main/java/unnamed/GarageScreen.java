/*
 * Runs the garage screen of a career mode, where the player can browse, buy and sell cars, respray
 * them, fit tuning packages and pick a car for a race. The car list and sprite geometry come from
 * a binary config read once in init(), while cash, ownership, colours and tuning live in
 * CareerStorage and are read or changed on each action. An int mode chooses what the form shows: 0
 * adds three menu buttons that switch to modes 1, 2 and 3; 1 browses and trades cars; 2 adds a
 * colour picker; 3 adds a package selector; 4 browses cars to start a race. setMode() rebuilds the
 * items and soft-key labels, and selectCar() reloads the name, stats, description and image for
 * one car. confirm() and finish() handle the two soft keys for each mode, and drawCar() paints the
 * car panel on top.
 */
package unnamed;

import dare.mobile.CarController;
import dare.mobile.Midlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GarageScreen extends Form {

    /**
     * Index into all the per-car config arrays and into CareerStorage's per-car data; LEFT and
     * RIGHT wrap it within 0..carIds.length-1.
     */
    private int selectedIndex;
    /**
     * Values the stat bars show right now; animateStats() moves them toward targetStats a step at
     * a time, so a new car or package makes the bars slide instead of jump.
     */
    private int displayedStats[];
    private int targetStats[];
    /**
     * Base, untuned stats of the selected car; selectCar() copies them into each bar's limit.
     */
    private int statValues[];
    private String statNames[];
    private StatBar statBars[];
    private ListPanel exchangeButton;
    private ListPanel resprayButton;
    private ListPanel tuningButton;
    private CachedImage carImage;
    private int backgroundWidth;
    private CarController cars[];
    private GameFont menuFont;
    private int carX;
    private int carY;
    private int margin;
    private int spacing;
    /**
     * Current screen mode, 0 to 4, as described above; read by drawCar, confirm, finish and the
     * listeners in the anonymous items.
     */
    private int mode;
    private CachedImage tuningIcon;
    private CachedImage arrowIcon;
    private int panelHeight;
    private CachedImage moneyIcon;
    private ResprayPicker colorSelector;
    private CachedImage lockIcon;
    private TextBuffer selectCarTicker;
    private TextBuffer carLockTicker;
    private TextBuffer ownedTicker;
    private TextBuffer canBuyTicker;
    private TextBuffer cantBuyTicker;
    private TextBuffer selectLabel;
    private TextBuffer carLockedTicker;
    private TextBuffer buyLabel;
    private TextBuffer sellLabel;
    private TextBuffer backLabel;
    private TextBuffer continueLabel;
    private TextBuffer okLabel;
    private TextBuffer cancelLabel;
    private TextBuffer carNameText;
    private TextBuffer costLabel;
    private TextBuffer priceText;
    private TextBuffer moneyText;
    /**
     * Focus index of the mode-0 menu; setMode() swaps it with the live focus so that coming back
     * to the menu restores the button that was chosen.
     */
    private int savedFocus;
    private int carColour;
    private OptionSelector tuningSelector;
    /**
     * Set while setMode() or selectCar() rebuild state; paint() waits for it to be cleared.
     */
    private boolean busy;
    private int carOffsetXs[];
    private int carOffsetYs[];
    private int carSpriteWidths[];
    private int carSpriteHeights[];
    private int carIds[];
    private int defaultColours[];
    /**
     * Last byte of the cars config; stays -1 if the config could not be read, and a value of 0
     * makes loadCarImage() refuse the shared car image.
     */
    private int splitImagesFlag;
    private Listener2 parentMenu;
    private String carDescription;

    /**
     * The mode is stored before init() because init() ends by calling setMode(mode, false), which
     * builds the items for that mode.
     */
    public GarageScreen(Midlet midlet, Form form, int mode, int focus, int k,
            boolean flag, Listener2 menu) {
        super(midlet, form, null, null, null, null, new CachedImage("/pkgs/imgs/garage_bg.gpf"), "garage.", false, true);
        displayedStats = new int[4];
        targetStats = new int[4];
        statValues = new int[4];
        statNames = new String[4];
        statBars = new StatBar[4];
        menuFont = Midlet.getMenuFont();
        margin = 4;
        spacing = 4;
        priceText = new TextBuffer(6);
        moneyText = new TextBuffer(6);
        busy = false;
        splitImagesFlag = -1;
        carDescription = "";
        parentMenu = menu;
        savedFocus = focus;
        this.mode = mode;
        init();
        loadResources();
    }

    public final void onStart() {
    }

    /**
     * Reads the cars config, prepares career storage, builds all labels, buttons, the colour
     * picker and the stat bars, then enters the starting mode and loads the car image. Config
     * layout per car is int id, short x offset, short width, short y offset, short height, UTF
     * file name for CarController.load, and int default colour, after a leading int count; a
     * failure at any point ends in Midlet.fatalError.
     */
    public final void init() {
        try {
            DataInputStream datainputstream = null;
            try {
                datainputstream = new DataInputStream(getClass().getResourceAsStream("/pkgs/imgs/cars/config"));
                int i1 = datainputstream.readInt();
                carIds = new int[i1];
                carOffsetXs = new int[i1];
                carOffsetYs = new int[i1];
                carSpriteWidths = new int[i1];
                carSpriteHeights = new int[i1];
                cars = new CarController[i1];
                defaultColours = new int[i1];
                for(int l1 = 0; l1 < i1; l1++) {
                    carIds[l1] = datainputstream.readInt();
                    carOffsetXs[l1] = datainputstream.readShort();
                    carSpriteWidths[l1] = datainputstream.readShort();
                    carOffsetYs[l1] = datainputstream.readShort();
                    carSpriteHeights[l1] = datainputstream.readShort();
                    String s1 = datainputstream.readUTF();
                    CarController car = new CarController();
                    car.load(s1);
                    cars[l1] = car;
                    defaultColours[l1] = datainputstream.readInt();
                }

                splitImagesFlag = datainputstream.readByte();
            } catch (Throwable throwable) {
                if (datainputstream != null) {
                    datainputstream.close();
                }
                // The stream is closed here on failure and after the block on success, and the
                // original error is rethrown so the outer catch reports it.
                throw throwable;
            }
            datainputstream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Midlet.fatalError("Can't load cars config");
        }
        // A missing store or one with no cars is initialised with one slot per config entry, so
        // per-car lookups below have data for every index.
        if (CareerStorage.isStoreMissing() || CareerStorage.getCarCount() == 0) {
            CareerStorage.initCars(carIds.length);
        }
        selectedIndex = CareerStorage.getSelectedCar();
        // A stored colour or, when none is stored, the car's default colour from the config.
        carColour = CareerStorage.getColourOr(CareerStorage.getCarColour(selectedIndex), defaultColours[selectedIndex]);
        selectCarTicker = new TextBuffer(localize("garage.selectcar.ticker","Please select car for the race"));
        carLockTicker = new TextBuffer(localize("garage.carlock.ticker", "This car is locked. You can buy it at the garage"));
        ownedTicker = new TextBuffer(localize("garage.owned", "This car is owned by you and you can sell it"));
        canBuyTicker = new TextBuffer(localize("garage.canbuy", "You can buy this car"));
        carLockedTicker = new TextBuffer(localize("garage.carlocked", "This car is locked. You can complete carrer and then buy this car"));
        cantBuyTicker = new TextBuffer(localize("garage.cantbuy", "You can't buy this car because you haven't money for it"));
        selectLabel = new TextBuffer(localize(".select", "Select"));
        buyLabel = new TextBuffer(localize("garage.buy", "Buy"));
        sellLabel = new TextBuffer(localize("garage.sale", "Sell"));
        backLabel = new TextBuffer(localize(".back", "Back"));
        continueLabel = new TextBuffer(localize(".continue", "Continue"));
        costLabel = new TextBuffer(localize("garage.cost", "Cost"));
        okLabel = new TextBuffer(localize(".ok", "Ok"));
        cancelLabel = new TextBuffer(localize(".cancel", "Cancel"));
        if (CareerStorage.isStoreMissing()) {
            CareerStorage.initCars(carIds.length);
        }
        // Each menu button's onUpdate switches the screen into its sub-mode and rebuilds the items
        // in place.
        exchangeButton = new ListPanel(localize("garage.exchange.button", "Select car"), null, localize("garage.exchange.ticker", "Select one of avaliable cars, buy and sale cars")) {
            public final void onUpdate() {
                setMode(1, true);
                requestRepaint();
            }

        };
        resprayButton = new ListPanel(localize("garage.respray.button", "Respray"), null, localize("garage.respray.ticker", "Respray your car")) {
            public final void onUpdate() {
                setMode(2, true);
                requestRepaint();
            }

        };
        tuningButton = new ListPanel(localize("garage.tuning.button", "Tuning"), null, localize("garage.tuning.ticker", "Tuning your car")) {
            public final void onUpdate() {
                setMode(3, true);
                requestRepaint();
            }

        };
        statNames[0] = localize("garage.accel", "Acceleration");
        statNames[1] = localize("garage.maxspd", "Maximum speed");
        statNames[2] = localize("garage.brakes", "Brakes");
        statNames[3] = localize("garage.handling", "Handling");
        int i = 0;
        GameFont gamefont = Midlet.getSmallFont();
        // Minimum bar width: room for the text "100 %" plus a margin on each side.
        int j1 = gamefont.stringWidth("100 %") + 2 * margin;
        for (int k1 = 0; k1 < statNames.length; k1++) {
            int l1;
            if ((l1 = gamefont.stringWidth(statNames[k1])) > i) {
                i = l1;
            }
        }

        // Stat bar width: what is left beside the longest label, at most half the screen
        int i1;
        // Example: screen width 240 and longest label 100 give 240 - 100 - 12 = 128, which is
        // above 120 and so capped to 120; a 128-wide screen would give 16 and be raised to the
        // "100 %" width.
        if ((i1 = getWidth() - i - 3 * margin) > getWidth() / 2) {
            i1 = getWidth() / 2;
        } else if (i1 < j1) {
            i1 = j1;
        }
        colorSelector = new ResprayPicker() {

            // In respray mode, Ok is offered only when the picked colour differs from the stored
            // one and the cash covers its price; a stored colour of -1 counts as the index
            // getColourCount(), matching how confirm() maps that index back to -1.
            public final void onIndexChanged(int index, int colour) {
                if (mode == 2) {
                    int k;
                    if ((k = CareerStorage.getCarColour(selectedIndex)) == -1) {
                        k = CareerStorage.getColourCount();
                    }
                    if (k != index) {
                        if (CareerStorage.getCash() >= CareerStorage.getColourPrice(index)) {
                            setConfirmLabel(localize(".ok", "Ok"));
                        } else {
                            setConfirmLabel(null);
                        }
                    } else {
                        setConfirmLabel(null);
                    }
                }
                // The car image is re-tinted on every change in any mode, so the preview follows
                // the picker even before purchase.
                reloadCarImage(GarageScreen.this, colour, true);
            }
        };
        for (int l1 = 0; l1 < statBars.length; l1++) {
            // Bars start from displayedStats, which is all zeros here, so the first animateStats()
            // calls grow them from empty.
            statBars[l1] = new StatBar(statNames[l1], displayedStats[l1], statValues[l1], i1);
        }

        exchangeButton.setInsets(4, 0);
        tuningButton.setInsets(4, 0);
        resprayButton.setInsets(4, 0);
        setMode(mode, false);
        setFont(Midlet.getMenuFont(), true);
        colorSelector.loadImages();
        if (tuningSelector != null) {
            tuningSelector.loadImages();
        }
        for (int l1 = 0; l1 < statBars.length; l1++) {
            statBars[l1].loadImages();
        }

        try {
            arrowIcon = new CachedImage("/imgs/arrow2.gpf");
            moneyIcon = new CachedImage("/imgs/money.gpf");
            lockIcon = new CachedImage("/imgs/lock.gpf");
            tuningIcon = new CachedImage("/imgs/tuning.gpf");
            // These calls only force the arrow image to load now, so a failure is reported here as
            // a warning.
            arrowIcon.getImage().getWidth();
            arrowIcon.getImage().getHeight();
        } catch (Exception exception1) {
            exception1.printStackTrace();
            System.err.println("WARNING: Can't load garage images");
        }
        // The background width is later used by layoutHeight() to centre the car panel
        // horizontally.
        backgroundWidth = super.backgroundImage.getImage().getWidth();
        loadCarImage(carColour, false);
        setItemAlign(3, 3);
        exchangeButton.setAlign(3, 2);
        resprayButton.setAlign(3, 2);
        tuningButton.setAlign(3, 2);
    }

    /**
     * Releases every image the screen holds and drops its text and config arrays; after this,
     * drawCar(), selectCar() and layoutHeight() have no data to work on and must not run.
     */
    public final void dispose() {
        if (backgroundImage != null) {
            backgroundImage.release();
        }
        colorSelector.release();
        if (tuningSelector != null) {
            tuningSelector.release();
        }
        for (int i = 0; i < statBars.length; i++) {
            statBars[i].release();
        }

        if (arrowIcon != null) {
            arrowIcon.release();
            arrowIcon = null;
        }
        if (moneyIcon != null) {
            moneyIcon.release();
            moneyIcon = null;
        }
        if (lockIcon != null) {
            lockIcon.release();
            lockIcon = null;
        }
        if (tuningIcon != null) {
            tuningIcon.release();
            tuningIcon = null;
        }
        if (carImage != null) {
            carImage.release();
            carImage = null;
        }
        priceText = null;
        costLabel = null;
        continueLabel = null;
        cancelLabel = null;
        buyLabel = null;
        backLabel = null;
        selectLabel = null;
        sellLabel = null;
        moneyText = null;
        okLabel = null;
        carNameText = null;
        selectCarTicker = null;
        carLockTicker = null;
        ownedTicker = null;
        carLockedTicker = null;
        cantBuyTicker = null;
        canBuyTicker = null;
        carOffsetXs = null;
        carOffsetYs = null;
        carSpriteWidths = null;
        carSpriteHeights = null;
        carIds = null;
        cars = null;
    }

    /**
     * Centres the background on the screen and returns the panel height: the background's top plus
     * the selected car's y offset, sprite height and one spacing. Example: screen height 320,
     * background 200, offset 40, sprite 80 and spacing 4 give carY 60 and a height of 184.
     */
    public final int layoutHeight() {
        carX = (getWidth() - backgroundWidth) / 2;
        carY = (getHeight() - super.backgroundImage.getImage().getHeight()) / 2;
        panelHeight = carY + carOffsetYs[selectedIndex] + carSpriteHeights[selectedIndex] + spacing;
        return panelHeight;
    }

    public final void drawCar(Graphics g) {
        if (!loaded) {
            return;
        }
        // An unlocked car's image is drawn at its config offset, while the cover image of a locked
        // car is drawn at the panel origin.
        if (CareerStorage.isCarUnlocked(selectedIndex)) {
            g.drawImage(carImage.getImage(carColour), carX + carOffsetXs[selectedIndex], carY + carOffsetYs[selectedIndex], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(carImage.getImage(carColour), carX, carY, Graphics.TOP | Graphics.LEFT);
        }

        Painter.drawItem(carNameText, menuFont, g, (getWidth() - menuFont.width(carNameText)) / 2, spacing, 3);

        // Left and right arrows appear only in the browsing modes and only when there is more than
        // one car to step through.
        if (mode == 1 || mode == 4) {
            if (carIds.length > 1) {
                g.drawRegion(arrowIcon.getImage(), 0, 0, arrowIcon.getImage().getWidth(), arrowIcon.getImage().getHeight(), Sprite.TRANS_NONE, getWidth() - 2 * margin, panelHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
                g.drawRegion(arrowIcon.getImage(), 0, 0, arrowIcon.getImage().getWidth(), arrowIcon.getImage().getHeight(), Sprite.TRANS_MIRROR, 2 * margin, panelHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
        }
        if (mode == 1 || mode == 4 || mode == 3) {
            int distance_x = tuningIcon.getImage().getWidth() + margin / 2;
            // Tuning icons show the stored package count while browsing, but the package under the
            // cursor in tuning mode, so the row previews the choice.
            int total_tunings = mode != 3 ? CareerStorage.getCarTuning(selectedIndex) : tuningSelector.selectedIndex;
            for (int k1 = 1; k1 <= total_tunings; k1++) {
               g.drawImage(tuningIcon.getImage(), 2 * margin + (k1 - 1) * distance_x, panelHeight - 2 * spacing, Graphics.BOTTOM | Graphics.LEFT);
            }

        }

        if (mode == 1 || mode == 2 || mode == 3) {
            // Price by mode: 1 is the car's value, 2 is the price of the colour under the cursor,
            // 3 is the cost of the package under the cursor; any other mode gives 0.
            int cash_cost = mode == 1 ? CareerStorage.getCarValue(selectedIndex, cars[selectedIndex]) : mode != 2 ?
                    mode != 3 ? 0 : CareerStorage.getPackageCost(selectedIndex, tuningSelector.selectedIndex, cars[selectedIndex].price) :
                    CareerStorage.getColourPrice(colorSelector.currentIndex);
            GameFont smallFont;
            GameFont font = Midlet.getMenuFont();
            int y;
            int x = margin;
            y = menuFont.height + spacing;
            g.drawImage(moneyIcon.getImage(), x, y + (font.height - moneyIcon.getImage().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

            moneyText.writeNumber(CareerStorage.getCash(), -1, 0, 6);

            Painter.drawItem(moneyText, font, g, x + moneyIcon.getImage().getWidth() + margin / 2, y, 3);
            // In respray and tuning modes a zero cost hides the cost label and price, while the
            // cash line above is still drawn.
            if ((mode == 2 || mode == 3) && cash_cost == 0) {
                return;
            }
            smallFont = Midlet.getSmallFont();
            // Style 3 when the cash covers the price, otherwise 2; in mode 1 an owned car always
            // uses 3 because its price is what selling would pay.
            int style = cash_cost <= CareerStorage.getCash() ? 3 : 2;
            if (!CareerStorage.isForSale(selectedIndex) && mode == 1) {
                style = 3;
            }
            // Put a '$' just before the number and blank out the padding in front of it
            priceText.writeNumber(cash_cost, -1, 1, 5);
            int moneyPos;
            // Scans from the end back to the first space, stopping at index 0 if there is none;
            // that slot gets the '$' and every slot before it is blanked. Example: a buffer "
            // 350" puts '$' at index 1 and gives " $350".
            for (moneyPos = priceText.length() - 1; moneyPos > 0 && priceText.charAt(moneyPos) != ' ';
                    moneyPos--) {
            }
            priceText.setCharAt(moneyPos, '$');
            for (int charPos = moneyPos - 1; charPos >= 0; charPos--) {
                priceText.setCharAt(charPos, ' ');
            }

            // Any NUL characters left in the buffer are turned into spaces so they draw as blanks.
            for (int charPos = 0; charPos < priceText.length(); charPos++) {
                if (priceText.charAt(charPos) == 0) {
                    priceText.setCharAt(charPos, ' ');
                }
            }

            Painter.drawItem(costLabel, smallFont, g, getWidth() - 2 * margin - smallFont.width(costLabel), panelHeight - 2 * (smallFont.height + spacing) - spacing, style);
            Painter.drawItem(priceText, smallFont, g, getWidth() - 2 * margin - smallFont.width(priceText), panelHeight - (smallFont.height + spacing) - spacing, style);

        }

        // The && binds tighter than ||, so the lock is drawn for a for-sale car in race mode, or
        // for a locked car in any mode.
        if (mode == 4 && CareerStorage.isForSale(selectedIndex) || !CareerStorage.isCarUnlocked(selectedIndex)) {
            g.drawImage(lockIcon.getImage(), getWidth() / 2, panelHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Sets the bars' targets to the selected car's stats with tuning level i applied; the bars
     * then move there through animateStats().
     */
    public final void loadStats(int i) {
        carNameText = new TextBuffer(cars[selectedIndex].name);
        targetStats[0] = CareerStorage.getTunedStat(cars[selectedIndex].acceleration, i);
        targetStats[1] = CareerStorage.getTunedStat(cars[selectedIndex].maxSpeed, i);
        targetStats[2] = CareerStorage.getTunedStat(cars[selectedIndex].brakes, i);
        targetStats[3] = CareerStorage.getTunedStat(cars[selectedIndex].getHandling(), i);
    }

    /**
     * Replaces only the first occurrence of s with s1; the buffer is left unchanged when s does
     * not occur.
     */
    private static void replaceFirst(StringBuffer strbuff, String s, String s1) {
        String s3;
        int i;

        s3 = strbuff.toString();
        i = s3.indexOf(s);
        if (i != -1) {
            strbuff.delete(i, i + s.length());
            strbuff.insert(i, s1);
        }

    }

    /**
     * Makes car i the selected one and refreshes everything that depends on it: name, base stats
     * and bar limits, description, target stats at the stored tuning, colour picker and image. The
     * soft keys and ticker are then set by mode: mode 4 offers Continue only for a car that is not
     * for sale; mode 1 offers Buy on the cancel key for an unlocked, affordable for-sale car, and
     * Select and Sell for an owned one.
     */
    public final void selectCar(int i) {
        busy = true;
        selectedIndex = i;

        carNameText = new TextBuffer(cars[selectedIndex].name);

        statValues[0] = cars[selectedIndex].acceleration;
        statValues[1] = cars[selectedIndex].maxSpeed;
        statValues[2] = cars[selectedIndex].brakes;
        statValues[3] = cars[selectedIndex].getHandling();
        // The description template's $-placeholders are each filled once from the selected car's
        // data.
        StringBuffer text = new StringBuffer(localize("garage.cardescr", "Mass $MASS kg, power $POWER hps, acceleration 0-100 kmh $ACC s, motor type $MOTOR."));
        replaceFirst(text, "$MASS", cars[selectedIndex].mass + "");
        replaceFirst(text, "$ACC", cars[selectedIndex].accelTime);
        replaceFirst(text, "$MOTOR", cars[selectedIndex].motorType);
        replaceFirst(text, "$POWER", cars[selectedIndex].power + "");
        carDescription = text.toString();
        for (int k = 0; k < statValues.length; k++) {
            statBars[k].limit = statValues[k];
        }

        loadStats(CareerStorage.getCarTuning(selectedIndex));
        int colour = defaultColours[selectedIndex];
        // The picker is loaded with the car's default colour, while the image uses the stored
        // colour when one exists.
        colorSelector.load(selectedIndex, colour);
        loadCarImage(CareerStorage.getColourOr(CareerStorage.getCarColour(selectedIndex), colour), false);

        if (mode == 4) {
            if (CareerStorage.isForSale(selectedIndex)) {
                // An empty confirm label is set for a car that is for sale, so it cannot be taken
                // to a race.
                setConfirmLabel("");
            } else {
                setConfirmLabel(continueLabel.toString());
            }
            if (CareerStorage.isForSale(selectedIndex)) {
                setTicker(text + " " + carLockTicker);
            } else {
                setTicker(text + " " + selectCarTicker);
            }
            setTickerText(null, true);
        } else if (mode == 1) {
            if (CareerStorage.isForSale(selectedIndex)) {
                if (cars[selectedIndex].price <= CareerStorage.getCash()) {
                    if (CareerStorage.isCarUnlocked(selectedIndex)) {
                        setCancelLabel(buyLabel.toString());
                        setTicker(text + " " + canBuyTicker);
                    } else {
                        setCancelLabel(null);
                        setTicker(text + " " + carLockedTicker);
                    }
                    setTickerText(null, true);
                } else {
                    if (CareerStorage.isCarUnlocked(selectedIndex)) {
                        setCancelLabel(null);
                        setTicker(text + " " + cantBuyTicker);

                    } else {
                        setCancelLabel(null);
                        setTicker(text + " " + carLockedTicker);
                    }
                    setTickerText(null, true);
                }
                setConfirmLabel(null);
            } else {
                setCancelLabel(sellLabel.toString());
                setTicker(text + " " + ownedTicker);
                setTickerText(null, true);
                setConfirmLabel(selectLabel.toString());
            }
        }
        busy = false;
    }

    /**
     * LEFT and RIGHT step through the cars with wraparound in browsing modes 1 and 4 and consume
     * the key; example with 5 cars: LEFT at index 0 selects 4, RIGHT at 4 selects 0. Other keys
     * and other modes go to the form.
     */
    public void keyPressed(int i) {
        switch (getGameAction(i)) {
            case LEFT:
                if (mode == 1 || mode == 4) {
                    if (selectedIndex > 0) {
                        selectCar(selectedIndex - 1);
                    } else {
                        selectCar(carIds.length - 1);
                    }
                    repaint();
                    return;
                }
                break;

            case RIGHT:
                if (mode == 1 || mode == 4) {
                    if (selectedIndex < carIds.length - 1) {
                        selectCar(selectedIndex + 1);
                    } else {
                        selectCar(0);
                    }
                    repaint();
                    return;
                }
                break;
        }
        super.keyPressed(i);
    }

    /**
     * Replaces the car image with one for the selected car in the given colour, releasing the old
     * one first. A locked car tries its cover image and returns when it loads; if it fails, the
     * normal image is used.
     */
    private void loadCarImage(int colour, boolean redraw) {
        carColour = colour;
        if (carImage != null) {
            carImage.release();
        }
        if (!CareerStorage.isCarUnlocked(selectedIndex)) {
            try {
                carImage = new CachedImage("/pkgs/imgs/cars/" + selectedIndex + "_cloth.gpf");

               if (redraw) {
                  repaint();
                }
                return;
            } catch (Exception exception) {
                System.out.println("WARNING: File not found: " + selectedIndex + "_cloth.gpf");
            }
        }
        if (splitImagesFlag == 0) {
            throw new IllegalStateException("Split car images is not allowed");
        }

        // The car sprite is cut out of a shared image when it is loaded
        carImage = new CachedImage("/pkgs/imgs/cars/" + selectedIndex + ".gpf") {
            // Each load cuts the car's sprite rectangle out of the shared image and tints it with
            // the requested colour, using the selected car's config offsets and size.
            public final Image loadImage(int index, int imageSize, int colour) throws IOException  {
                Image image = super.loadImage(index, imageSize, colour);
                setDimensions(carSpriteWidths[selectedIndex], carSpriteHeights[selectedIndex], 32);
                trimCache(knownSize, memoryLimit);
                return Painter.tintImage(image, carOffsetXs[selectedIndex], carOffsetYs[selectedIndex], carSpriteWidths[selectedIndex], carSpriteHeights[selectedIndex], colour);
            }

        };
    }


    /**
     * Switches to mode i by adding that mode's items and setting its ticker and soft keys, then
     * reselects the current car so labels and stats match. Mode 0 adds the three menu buttons, 1
     * and 4 the stat bars, 3 a new package selector plus the bars, and 2 the colour picker. When
     * flag is true the form is refreshed.
     */
    public final void setMode(int i, boolean flag) {
        // Pending repaints are flushed before busy is raised, so paint() does not wait on a frame
        // that was queued before the switch.
        serviceRepaints();
        busy = true;
        mode = i;
        // The old saved focus is kept in j for a return to mode 0, and the current focus is saved
        // for the next switch.
        int j = savedFocus;
        savedFocus = super.focusIndex;
        setFocus(-1);
        requestRepaint();
        if (i == 1 || i == 4 || i == 3) {
            if (i == 3) {
                // One entry per package level plus entry 0 for no package; for example maxTuning 3
                // gives "No packages", "Package 1", "Package 2", "Package 3".
                String as[] = new String[cars[selectedIndex].maxTuning + 1];
                System.out.println("Max tuning: " + cars[selectedIndex].maxTuning);

                as[0] = localize("garage.tuning.no", "No packages");
                String s1 = localize("garage.tuning.num", "Package");
                for (int l = 1; l < as.length; l++) {
                    as[l] = s1 + " " + l;

                }

                tuningSelector = new OptionSelector(as, null, 0) {

                    // Entry 0 is always enabled; entry n is enabled by the stored bought flag at n
                    // - 1 for this car.
                    public final boolean isItemEnabled(int j1) {
                        if (j1 > 0) {
                            return CareerStorage.isPackageBought(j1 - 1, GarageScreen.this.selectedIndex);
                        } else {
                            return true;
                        }
                    }

                    public final void onSelectionChanged(int j1) {
                        // Ok is offered only for an enabled entry whose package cost the cash
                        // covers; the bars preview that level either way.
                        if( !isItemEnabled(j1) || CareerStorage.getCash() < CareerStorage.getPackageCost(GarageScreen.this.selectedIndex, j1, cars[GarageScreen.this.selectedIndex].price)) {
                            setConfirmLabel(null);
                        } else {
                            setConfirmLabel(localize(".ok", "Ok"));
                        }
                        loadStats(j1);
                        requestRepaint();
                    }
                };
                tuningSelector.setAlign(3, 2);

                addItem(tuningSelector);
                tuningSelector.loadImages();
            }
            for (int k = 0; k < statBars.length; k++) {
                addItem(statBars[k]);
            }
            setConfirmLabel(null);
        }
        if (i == 2) {
            addItem(colorSelector);
            setTicker(localize("garage.respray.colorselect.ticker", "Please select color for respray your car"));
            setTickerText(null, false);
            setConfirmLabel(null);
        }
        if (i == 0) {
            setTicker( (String) null);
            addItem(exchangeButton);
            addItem(resprayButton);
            addItem(tuningButton);
        }
        // Modes 0 and 4 put Back on the cancel key, and every other mode puts Cancel there.
        if (i == 0 || i == 4) {
            setTicker("");
            setCancelLabel(backLabel.toString());
            if (i == 4) {
                setConfirmLabel(continueLabel.toString());
            } else {
                setConfirmLabel(null);
            }
        } else {
            setCancelLabel(cancelLabel.toString());
        }
        if (i == 4) {
            if (CareerStorage.isForSale(selectedIndex)) {
                setTicker(carDescription + " " + carLockTicker.toString());
            } else {
                setTicker(carDescription + " " + selectCarTicker.toString());
            }
            setTickerText(null, true);
        }
        // selectCar() runs after the mode's own labels, so in modes 1 and 4 its per-car labels and
        // ticker override them.
        selectCar(selectedIndex);

        // These run after selectCar() so tuning mode ends with Ok and no ticker, and the selector
        // starts on the stored package level.
        if (i == 3) {
            setTicker( (String) null);
            setTickerText(null, false);
            setConfirmLabel(okLabel.toString());
            tuningSelector.selectedIndex = CareerStorage.getCarTuning(selectedIndex);
        }
        // Focus is set before and again after refresh(), so mode 0 returns to the saved button and
        // every other mode starts on its first item.
        if (i == 0) {
            setFocus(j);
        } else {
            setFocus(0);
        }
        if (flag) {
            refresh();
        }
        if (i == 0) {
            setFocus(j);
        } else {
            setFocus(0);
        }
        busy = false;
    }

    /**
     * Confirm-key action per mode. Mode 1 goes back to the menu; mode 2 stores the picked colour
     * and charges for it; mode 3 charges the package cost and stores the package as bought and
     * fitted; mode 4 stores the car as selected, hides the screen and reports the car id, colour
     * and tuning through onCarChosen().
     */
    public final void confirm() {
        if (mode == 1) {
            selectCar(selectedIndex);
            setMode(0, true);
        } else if (mode == 2) {
            int j;
            // The picker's last index stands for no stored colour and is saved as -1.
            if ((j = colorSelector.currentIndex) == CareerStorage.getColourCount()) {
                j = -1;
            }
            CareerStorage.setCarColour(selectedIndex, j);
            CareerStorage.setCash(CareerStorage.getCash() - CareerStorage.getColourPrice(j));
            setMode(0, true);
        } else if (mode == 3) {
            int k = CareerStorage.getPackageCost(selectedIndex, tuningSelector.selectedIndex, cars[selectedIndex].price);
            CareerStorage.setCash(CareerStorage.getCash() - k);
            CareerStorage.setPackageBought(tuningSelector.selectedIndex, selectedIndex);
            CareerStorage.setCarTuning(tuningSelector.selectedIndex, selectedIndex);
            loadStats(CareerStorage.getCarTuning(selectedIndex));
            setMode(0, true);
        } else if (mode == 4) {
            CareerStorage.setSelectedCar(selectedIndex);
            int colourIndex = CareerStorage.getCarColour(selectedIndex);
            int colour = CareerStorage.getColourOr(colourIndex, defaultColours[selectedIndex]);
            int tuning = CareerStorage.getCarTuning(selectedIndex);
            int car = carIds[selectedIndex];
            hide();
            onCarChosen(car, colour, tuning);
        }
    }

    /**
     * Cancel-key action per mode. In mode 1 it buys a for-sale car or sells an owned one, changing
     * cash and sale state and swapping the labels to match. Modes 0 and 4 keep an owned car as
     * selected, save career data and return to the parent menu or form; modes 2 and 3 return to
     * the menu without buying.
     */
    public final void finish() {
        if (mode == 1) {
            if (CareerStorage.isForSale(selectedIndex)) {
                CareerStorage.setCash(CareerStorage.getCash() - CareerStorage.getCarValue(selectedIndex, cars[selectedIndex]));
                CareerStorage.toggleForSale(selectedIndex);
                setTicker(carDescription + " " + ownedTicker);
                setTickerText(null, true);
                setConfirmLabel(selectLabel.toString());
                setCancelLabel(sellLabel.toString());
            } else {
                CareerStorage.setCash(CareerStorage.getCash() + CareerStorage.getCarValue(selectedIndex, cars[selectedIndex]));
                CareerStorage.setForSale(selectedIndex);
                // Selling also resets the car's stored data, so the tuning loaded below is the
                // car's reset state.
                CareerStorage.resetCar(selectedIndex);
                setTicker(carDescription + " " + canBuyTicker);
                setTickerText(null, true);
                setConfirmLabel(null);
                setCancelLabel(buyLabel.toString());
            }
            loadStats(CareerStorage.getCarTuning(selectedIndex));
            repaint();
        } else if (mode == 4 || mode == 0) {
            if (!CareerStorage.isForSale(selectedIndex)) {
                CareerStorage.setSelectedCar(selectedIndex);
            }

            try {
                CareerStorage.saveData(false);
            } catch (IOException ex) {
                ex.printStackTrace();
                System.out.println("WARNING: Can't save settings");
            }
            if (parentMenu != null) {
                parentMenu.onReturn();
                Listener2.resetGlobals();
                parentMenu.loadResources();
            } else {
                super.parentForm.loadResources();
            }
        } else if (mode == 2) {
            setMode(0, true);
        } else if (mode == 3) {
            setMode(0, true);
        }
    }

    public void paint(Graphics g) {
        // Wait until a mode switch or car change has finished
        while (busy)
        {
            try {
                Thread.sleep(40L);
            } catch (InterruptedException interruptedexception) {
            }
        }
        super.paint(g);
    }

    /**
     * Empty hook called from confirm() in mode 4 after the screen is hidden; a subclass overrides
     * it to start the race.
     */
    public void onCarChosen(int car, int colour, int tuning) {
    }

    /**
     * Moves each displayed stat toward its target by sign(d) * (1 + |d| / 5), which is never more
     * than |d|, so bars never overshoot. Example: 0 toward 80 steps by 17 to 17, then by 13 to 30,
     * and slows to steps of 1 near the end.
     */
    public final void animateStats() {
        for (int i = 0; i < displayedStats.length; i++) {
            if (displayedStats[i] != targetStats[i]) {
                int j = targetStats[i] - displayedStats[i];
                displayedStats[i] += MathUtil.sign(j) * (1 + Math.abs(j) / 5);
                statBars[i].setValue(displayedStats[i]);
            }
        }

    }

    /**
     * Ignored in mode 1; in other modes it acts as a press of the right soft key.
     */
    public final void onBackPressed() {
        if (mode == 1) {
            return;
        } else {
            keyPressed(CareerStorage.rightSoftKey);
            return;
        }
    }

    /**
     * Static accessors give the anonymous item classes and other code access to this screen's
     * mode, selection, car image loading and config arrays.
     */
    public static int getMode(GarageScreen garagescreen) {
        return garagescreen.mode;

    }

    public static int getSelectedIndex(GarageScreen garagescreen) {
        return garagescreen.selectedIndex;
    }

    public static void reloadCarImage(GarageScreen garagescreen, int i, boolean flag) {
        garagescreen.loadCarImage(i, flag);
    }

    public static int[] getCarSpriteWidths(GarageScreen garagescreen) {

        return garagescreen.carSpriteWidths;

    }

    public static int[] getCarSpriteHeights(GarageScreen garagescreen) {

        return garagescreen.carSpriteHeights;

    }

    public static int[] getCarOffsetXs(GarageScreen garagescreen) {

        return garagescreen.carOffsetXs;

    }

    public static int[] getCarOffsetYs(GarageScreen garagescreen) {

        return garagescreen.carOffsetYs;

    }

    public static CarController[] getCars(GarageScreen garagescreen) {
        return garagescreen.cars;

    }
}
