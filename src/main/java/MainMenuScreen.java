import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Экран меню: заставка, главное меню, настройки, выбор уровня,
 * прокручиваемые тексты и диалоги подтверждения.
 */
public final class MainMenuScreen {
	public static MidiPlayer music = null;

	private boolean themeStarted;

// ----------------------------------------------------------------
// Константы состояния
// ----------------------------------------------------------------
	private static final byte STATE_SETTINGS       = 12;  // Настройки: звук и язык
	private static final byte STATE_HISCORES       = 13;  // Таблица результатов по этапам
	private static final byte STATE_HELP           = 14;  // Прокручиваемый текст 10
	private static final byte STATE_ABOUT          = 15;  // Прокручиваемый текст 11 с малым логотипом
	private static final byte STATE_LEVEL_SELECT   = 16;  // Выбор уровня
	private static final byte STATE_EXIT_CONFIRM   = 17;  // Диалог (текст 37) после «назад» в главном меню
	private static final byte STATE_MAIN_MENU      = 18;  // Главное меню (5/6 пунктов)
	private static final byte STATE_RESET_CONFIRM  = 19;  // Подтверждение очистки результатов
	private static final byte STATE_BOOT           = 20;  // Вопрос о звуке при запуске
	private static final byte STATE_LANGUAGE       = 21;  // Выбор языка

// ----------------------------------------------------------------
// Коды мягких клавиш
// ----------------------------------------------------------------
	private static final int KEY_SOFT_LEFT  = -6;
	private static final int KEY_SOFT_RIGHT = -7;

	private static byte state = STATE_BOOT;
	// экран результатов открыт из игры, а не из главного меню
	private boolean fromGame;

// ----------------------------------------------------------------
// Заставка уже показана
// ----------------------------------------------------------------
	public static boolean introDone;

// Этап заставки: 1 — логотип, 2 — splash-картинка
	public static byte splashStage;

// ----------------------------------------------------------------
// Число строк области прокрутки (используется для отсечения)
// ----------------------------------------------------------------
	private int itemCount;

// ----------------------------------------------------------------
// Счётчик цикла сплеша (сколько тиков уже прошло)
// ----------------------------------------------------------------
	private static int splashTimer;

// ----------------------------------------------------------------
// Индекс выбранного пункта меню
// ----------------------------------------------------------------
	private static int selected;
	private static boolean dialogDirty;  // флаг: текст диалога нужно разбить на строки заново

	private int slot;

// ----------------------------------------------------------------
// Цвет фона заставки (чёрный)
// ----------------------------------------------------------------
	private static int background;
	private boolean hasSave;

// ----------------------------------------------------------------
// Позиция скролла (в строках) для STATE_HELP / STATE_ABOUT
// ----------------------------------------------------------------
	private int scrollOffset;

// ----------------------------------------------------------------
// Максимальный сдвиг прокрутки
// ----------------------------------------------------------------
	private int maxScroll;

// ----------------------------------------------------------------
// Индекс первого видимого уровня в списке выбора уровня
// ----------------------------------------------------------------
	private int firstVisible;

// ----------------------------------------------------------------
// Спрайты меню
// ----------------------------------------------------------------
	private Image backgroundImage;
	private Image arrowUpImage;
	private Image arrowDownImage;
	private Image smallLogoImage;
	private Image logoImage;
	private Image cursorImage;
	private boolean arrowUpVisible;
	private boolean arrowDownVisible;

// ----------------------------------------------------------------
// Язык уже выбран — экран выбора языка пропускается
// ----------------------------------------------------------------
	private static boolean languageChosen;

// ================================================================
// Конструктор — загружает все спрайты и выставляет начальные значения
// ================================================================
	public MainMenuScreen() {
		selected = 0;
		hasSave = GameData.hasSavedGame;  // есть сохранённая игра → в меню есть пункт «Продолжить»
		// The boot state survives construction so the sound question still follows the splash; any
		// other leftover state goes back to the main menu.
		if (state != STATE_BOOT) {
			state = STATE_MAIN_MENU;
		}
		music = new MidiPlayer("/sound/theme.mid");
		themeStarted = false;
		slot = 0;
		fromGame = false;

		try {
			// ---- Загрузка спрайтов ----
			Layout.loadSkins();
			backgroundImage = Layout.createBackground((byte) 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
			if (!introDone) {
				logoImage = Image.createImage("/skin/logo_mm.png");
			}
			cursorImage = Image.createImage("/skin/pl.png");
			arrowUpImage = Image.createImage("/skin/arrow_up.png");
			arrowDownImage = Image.createImage("/skin/arrow_down.png");
			smallLogoImage = Image.createImage("/skin/Logo_mm_small.png");

			// ---- Стартовые значения ----
			background = 0;   // black bg
			splashStage = 1;

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public static void setLanguageChosen(boolean f) {
		languageChosen = f;
	}

	public final void showHiScores() {
		slot = GameData.currentStage;
		fromGame = true;
		state = STATE_HISCORES;
	}

	/**
	 * Value 22 matches no case in paint() or handleKey(), so the menu draws only the background
	 * and ignores all keys until the state is set again.
	 */
	public static void resetState() {
		// состояние без экрана меню: ни отрисовки, ни обработки клавиш
		state = 22;
	}

	public static void tickSplash() {
		splashTimer++;
	}

// ================================================================
// paint(…)
// ================================================================
	public final void paint(Graphics graphics) {
		if (!introDone) {
			paintSplash(graphics);
			return;
		}
		// --- Рисуем фон для всех экранов меню ---
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		switch (state) {
		case STATE_SETTINGS:
		case STATE_LEVEL_SELECT:
		case STATE_MAIN_MENU:
			paintMenu(graphics);
			return;

		case STATE_HISCORES:
			paintHiScores();
			return;

		case STATE_HELP:
		case STATE_ABOUT:
			paintScrollList(graphics);
			return;

		case STATE_EXIT_CONFIRM:
			paintWarning();
			return;

		case STATE_RESET_CONFIRM:
			paintConfirmation();
			return;

		case STATE_BOOT:
			paintSoundToggle(graphics);
			return;

		case STATE_LANGUAGE:
			paintLanguages(graphics);
			return;

		default:
			return;
		}
	}

// ================================================================
// paintLanguages(…)
// Экран выбора языка.
// ================================================================
	private void paintLanguages(Graphics graphics) {
		// This uses integer division: the number of whole rows that fit is truncated before
		// scaling, so spacing moves in steps of languageCount*2 and may be 0 on short screens.
		int spacing = (Layout.bottomPanelY - Layout.topPanelHeight) / (TextRenderer.languageCount * TextRenderer.getSpacing(2)) * (TextRenderer.languageCount * 2);
		int startY = Layout.topPanelHeight +
				(Layout.bottomPanelY - Layout.topPanelHeight - spacing * TextRenderer.languageCount) / 2;
		for (int i = 0; i < TextRenderer.languageCount; i++) {
			if (selected == i) {
				graphics.drawImage(cursorImage, DisplayCanvas.screenWidth / 2,
						startY + spacing * i, 17);
			}
			paintItem(TextRenderer.languageStrings,
					i + 3, // названия языков идут в таблице строк начиная с индекса 3
					startY + spacing * i - 3, true);
		}
		DisplayCanvas.drawSoftKeys(2, 0);
	}

// ================================================================
// paintSoundToggle(…)
// Вопрос о включении звука при запуске
// ================================================================
	private static void paintSoundToggle(Graphics graphics) {
		TextRenderer.setText(Chicktris.STR_SOUNDTEXT, 1, Layout.centerWidth);
		TextRenderer.drawLines(DisplayCanvas.screenWidth / 2, DisplayCanvas.screenHeight / 2, false, 2, 0);
		DisplayCanvas.drawSoftKeys(Chicktris.STR_YES, Chicktris.STR_NO);
		graphics.setColor(0xFFFFFF);
	}

// ================================================================
// Экран заставки: сначала логотип, затем splash-картинка
// ================================================================
	private void paintSplash(Graphics graphics) {
		graphics.setColor(background);
		graphics.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
		// A missing logo image must not stop the splash from advancing, so any exception while
		// drawing it is ignored.
		try {
			graphics.drawImage(logoImage,
					DisplayCanvas.screenWidth >> 1,
					DisplayCanvas.screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		} catch (Exception ignored) {
		}
		// Each stage lasts until tickSplash has been called 20 times. The timer is reset only when
		// the logo changes to the splash, so the second stage's count starts from zero.
		if (splashTimer < 20) {
			return;
		}

		switch (splashStage) {
		case 1:
			// --- Логотип → Заставка: переключаем splashStage = 2 ---
			splashTimer = 0;
			background = 0;
			try {
				logoImage = Image.createImage("/skin/splash.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			splashStage = 2;
			return;

		case 2:
			// --- Заставка → выбор языка или вопрос о звуке ---
			introDone = true;
			// The splash image is released and gc is requested before the menu begins; the
			// constructor loads the logo only while the intro is unfinished.
			logoImage = null;
			state = !languageChosen ? STATE_LANGUAGE : STATE_BOOT;
			System.gc();
			return;

		default:
			return;
		}
	}

// ================================================================
// paintMenu(…)
// Рисует меню-списки (STATE_SETTINGS, STATE_LEVEL_SELECT, STATE_MAIN_MENU).
// При первом вызове запускает музыку темы.
// ================================================================
	private void paintMenu(Graphics graphics) {
		// The theme starts the first time a list menu is drawn, not when the screen is built, so
		// the boot question comes before any music.
		if (!themeStarted) {
			playIfSoundOn(music);
			themeStarted = true;
		}
		int lineHeight = TextRenderer.getSpacing(2);
		// Integer division gives steps of 10: with a height of 100 and fontHeight 8, 100/(5*8) =
		// 2, so spacing = 10 + 20 = 30.
		int spacing = 10 + (Layout.bottomPanelY - Layout.topPanelHeight) / (5 * lineHeight) * 10;
		int startY = Layout.topPanelHeight + (Layout.bottomPanelY - Layout.topPanelHeight - spacing * 5) / 2 - 3;

		// ============ STATE_SETTINGS (12): звук и язык ============
		if (state == STATE_SETTINGS) {
			int fontH = lineHeight >> 1;
			int gap = 10 + (Layout.bottomPanelY - Layout.topPanelHeight) / (2 * TextRenderer.getSpacing(2)) * 4;
			TextRenderer.drawPlain(Chicktris.STR_SETTINGS, DisplayCanvas.screenWidth / 2, Layout.topPanelHeight + TextRenderer.getSpacing(1), 5);
			startY += gap;
			for (int i = 0; i < 2; i++) {
				int idx = itemTextId(i);
				if (selected == i) {
					graphics.drawImage(cursorImage, DisplayCanvas.screenWidth / 2,
							startY + 3 + gap * i, 17);
				}
				paintItem(TextRenderer.languageStrings, idx,
						startY + gap * i, false);
				if (idx == Chicktris.STR_SOUND) {
					// значение справа: звук включён / выключен
					int stringId = GameData.sfxOn ? Chicktris.STR_ON : Chicktris.STR_OFF;
					TextRenderer.drawTextLine(2, TextRenderer.languageStrings, stringId,
							DisplayCanvas.screenWidth - (((DisplayCanvas.screenWidth - cursorImage.getWidth()) >> 1) + 3) - TextRenderer.measureLine(2, stringId) + (TextRenderer.measureLine(2, stringId) >> 1),
							startY + gap * i + (fontH + 4), 5);
				} else if (idx == Chicktris.STR_LANG) {
					// значение справа: название текущего языка
					int langIdx = TextRenderer.languageIndex;
					// langIdx indexes the main string table when measuring width, but the
					// language-name array when drawing, so the right-edge alignment depends on
					// that width.
					TextRenderer.drawTextLine(2, new String[]{TextRenderer.languageNames[langIdx]}, 0,
							DisplayCanvas.screenWidth - (((DisplayCanvas.screenWidth - cursorImage.getWidth()) >> 1) + 3) - TextRenderer.measureLine(2, langIdx) + (TextRenderer.measureLine(2, langIdx) >> 1),
							startY + gap * i + (fontH + 4), 6);
				}
			}
			DisplayCanvas.drawSoftKeys(Chicktris.STR_CHANGE, Chicktris.STR_DONE);
			return;
		}

		// ============ STATE_LEVEL_SELECT (16): выбор уровня ============
		if (state == STATE_LEVEL_SELECT) {
			TextRenderer.drawPlain(Chicktris.STR_NEWGAME, DisplayCanvas.screenWidth / 2, Layout.topPanelHeight + TextRenderer.getSpacing(1), 5);
			// видно не больше 5 уровней одновременно
			int visibleCount = GameData.getUnlockedLevel() < 5 ? GameData.getUnlockedLevel() : 5;
			int levelTop = Layout.topPanelHeight + (Layout.bottomPanelY - Layout.topPanelHeight - spacing * 5) / 2 - 2;
			int rowH = 2 * (Layout.bottomPanelY - Layout.topPanelHeight) / TextRenderer.getSpacing(2);
			int listY = levelTop + rowH;
			for (int level = firstVisible; level < visibleCount + firstVisible; level++) {
				int idx = itemTextId(level);
				if (level == selected) {
					graphics.drawImage(cursorImage, DisplayCanvas.screenWidth / 2,
							listY + rowH * (selected - firstVisible), 17);
				}
				paintItem(TextRenderer.languageStrings, idx,
						listY - 4 + rowH * (level - firstVisible), true);
				// номер уровня справа от подписи
				int numberY = listY + rowH * (level - firstVisible) + (TextRenderer.getSpacing(2) >> 1);
				TextRenderer.drawNumberAligned(2, level + 1, (DisplayCanvas.screenWidth >> 1) + TextRenderer.measureLine(2, idx), numberY, 5);
			}
			paintScrollArrows(graphics, GameData.getUnlockedLevel() - 1, selected);
			DisplayCanvas.drawSoftKeys(Chicktris.STR_SELECT, Chicktris.STR_BACK);
			return;
		}

		// ============ STATE_MAIN_MENU (18): главное меню ============
		if (state == STATE_MAIN_MENU) {
			for (int i = 0; i < (hasSave ? 6 : 5); i++) {
				// без сохранения первый пункт («Продолжить») не показывается
				int idx = itemTextId(i);
				if (selected == i) {
					graphics.drawImage(cursorImage, DisplayCanvas.screenWidth / 2,
							startY + 3 + spacing * i, 17);
				}
				paintItem(TextRenderer.languageStrings, idx,
						startY + spacing * i, true);
			}
			DisplayCanvas.drawSoftKeys(Chicktris.STR_SELECT, Chicktris.STR_EXIT);
		}
	}

// ================================================================
// paintHiScores(…)
// Рисует таблицу результатов (STATE_HISCORES):
// пять строк по этапам и итоговая строка.
// ================================================================
	private void paintHiScores() {
		TextRenderer.drawPlain(Chicktris.STR_HISCORES, DisplayCanvas.screenWidth / 2, Layout.topPanelHeight + TextRenderer.getSpacing(1), 5);
		int rowH = 4 + (Layout.bottomPanelY - Layout.topPanelHeight) / (5 * TextRenderer.getSpacing(2)) * 10;
		int y = Layout.topPanelHeight + rowH + 12;
		for (int i = 0; i < 5; i++) {
			// Номер этапа слева
			TextRenderer.drawNumberAligned(1, i + 1, 22, y, 0);
			// A backup score of zero counts as empty and is not drawn.
			if (GameData.backupScores[slot][i] != 0) {
				TextRenderer.drawNumberAligned(1, GameData.backupScores[slot][i], 42, y, 0);
			}
			TextRenderer.drawNumberAligned(1, GameData.scores[slot][i], DisplayCanvas.screenWidth - 10 - 12, y, 2);
			y += rowH;
		}
		TextRenderer.drawLanguageText(1, Chicktris.STR_LASTGAME,
				22, y, 0);
		TextRenderer.drawNumberAligned(1, GameData.lastScores[slot],
				DisplayCanvas.screenWidth - 10 - 12, y, 2);
		DisplayCanvas.drawSoftKeys(Chicktris.STR_RESET, fromGame ? Chicktris.STR_MENU : Chicktris.STR_BACK);
	}

// ================================================================
// paintScrollList(…)
// Рисует заголовок и прокручиваемый текст.
// Используется для STATE_HELP и STATE_ABOUT.
// ================================================================
	private void paintScrollList(Graphics graphics) {
		int y = Layout.topPanelHeight + TextRenderer.getSpacing(2);
		int listTop = Layout.topPanelHeight + TextRenderer.getSpacing(2) + 13;
		TextRenderer.drawPlain((state == STATE_HELP) ? Chicktris.STR_HELP : Chicktris.STR_ABOUT,
				DisplayCanvas.screenWidth / 2,
				y, 5);
		// Scrolling moves the text up one small-font line per step of scrollOffset.
		int listY = listTop - scrollOffset * TextRenderer.getSpacing(1) + 3;
		// Clip to list area
		graphics.setClip(0, y - 1, DisplayCanvas.screenWidth, TextRenderer.getSpacing(1) * (itemCount - 3) + 5);
		if (state == STATE_HELP) {
			TextRenderer.setText(Chicktris.STR_HELPTEXT, 1, DisplayCanvas.screenWidth - 6);
		} else {
			TextRenderer.setText(Chicktris.STR_ABOUTTEXT, 1, DisplayCanvas.screenWidth - 6);
			listY += smallLogoImage.getHeight() + 6;
		}
		TextRenderer.drawLines(DisplayCanvas.screenWidth / 2 + 3, listY, false, 1, scrollOffset);
		if (state == STATE_ABOUT) {
			graphics.drawImage(smallLogoImage, DisplayCanvas.screenWidth / 2, listTop + arrowUpImage.getHeight(), 17);
		}
		// maxScroll is recalculated on every paint from the wrapped line count, and handleKey uses
		// it to bound scrolling down. It can be zero or negative when all lines fit, and then
		// scrolling down does nothing.
		maxScroll = TextRenderer.lineCount - TextRenderer.visibleLineCount(
				listTop, DisplayCanvas.screenHeight - 25, TextRenderer.getSpacing(1));
		paintScrollArrows(graphics, maxScroll, scrollOffset);
		DisplayCanvas.drawSoftKeys(Chicktris.STR_NONE, Chicktris.STR_BACK);
	}

// ================================================================
// paintScrollArrows(…)
// Рисует стрелки прокрутки вверх/вниз, если есть куда прокручивать.
// ================================================================
	private void paintScrollArrows(Graphics graphics, int maxS, int storedScroll) {
		// When maxS <= 0 the flags keep their previous values; the exits from the scroll screens
		// clear them.
		if (maxS > 0) {
			if (storedScroll == 0) {
				// только стрелка вниз
				arrowDownVisible = true;
				arrowUpVisible = false;
			} else {
				// стрелка вверх; стрелка вниз — пока не достигнут конец
				arrowDownVisible = storedScroll < maxS;
				arrowUpVisible = true;
			}
		}
		if (arrowUpVisible) {
			graphics.drawImage(arrowUpImage, DisplayCanvas.screenWidth / 2, Layout.topPanelHeight + TextRenderer.getSpacing(2) + 13, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (arrowDownVisible) {
			graphics.drawImage(arrowDownImage, DisplayCanvas.screenWidth / 2, DisplayCanvas.screenHeight - 25, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

// ================================================================
// paintWarning(…)
// Диалог с текстом 37 (STATE_EXIT_CONFIRM).
// ================================================================
	private void paintWarning() {
		// The text is wrapped once per entry into the dialog and is reused on later frames.
		if (dialogDirty) {
			TextRenderer.setText(Chicktris.STR_EXITTEXT, 2, Layout.centerWidth);
			dialogDirty = false;
		}
		TextRenderer.drawLines(DisplayCanvas.screenWidth / 2, DisplayCanvas.screenHeight / 2, true, 2, 0);
		DisplayCanvas.drawSoftKeys(Chicktris.STR_YES, Chicktris.STR_NO);
	}

// ================================================================
// paintConfirmation(…)
// Диалог подтверждения очистки результатов (STATE_RESET_CONFIRM).
// ================================================================
	private void paintConfirmation() {
		if (dialogDirty) {
			TextRenderer.setText(Chicktris.STR_RESETHITEXT, 2, Layout.centerWidth);
			dialogDirty = false;
		}
		TextRenderer.drawLines(DisplayCanvas.screenWidth / 2, DisplayCanvas.screenHeight / 2, true, 2, 0);
		DisplayCanvas.drawSoftKeys(Chicktris.STR_YES, Chicktris.STR_NO);
	}

// ================================================================
// Map menu-item index → TextRenderer string ID.
// Layout differs per state — see paintMenu/handleKey.
// $=12: 0=sound, 1=language.
// $=16: одна и та же подпись для всех уровней.
// $=18: без сохранения первый пункт пропускается (idx+1).
// ================================================================
	private int itemTextId(int index) {
		int textId = 0;

		switch (state) {
		case STATE_SETTINGS:
			switch (index) {
			case 0:
				textId = Chicktris.STR_SOUND;
				break;
			case 1:
				textId = Chicktris.STR_LANG;
				break;
			default:
				return textId;
			}
			break;

		case STATE_MAIN_MENU: {
			int localIndex = index;
			if (!hasSave) {
				localIndex = index + 1;  // no continue item in the list
			}
			switch (localIndex) {
			case 0:
				textId = Chicktris.STR_CONTINUE;
				break;
			case 1:
				textId = Chicktris.STR_NEWGAME;
				break;
			case 2:
				textId = Chicktris.STR_SETTINGS;
				break;
			case 3:
				textId = Chicktris.STR_HISCORES;
				break;
			case 4:
				textId = Chicktris.STR_HELP;
				break;
			case 5:
				textId = Chicktris.STR_ABOUT;
				break;
			default:
				return textId;
			}
			break;
		}

		case STATE_LEVEL_SELECT:  // level selection
			textId = Chicktris.STR_LEVEL;
			break;
		}

		return textId;
	}

// ================================================================
// Рисует один пункт меню: по центру или с выравниванием по курсору.
// ================================================================
	private void paintItem(String[] tf, int idx, int y, boolean centered) {
		// The width is measured across the whole string, from 0 to its length, and is used to
		// align non-centered items next to the cursor.
		int itemSize = TextRenderer.measureText(2, tf, idx, 0, (tf[idx].length()));
		int x = DisplayCanvas.screenWidth >> 1;
		if (!centered) {
			x = ((DisplayCanvas.screenWidth - cursorImage.getWidth()) >> 1) + 5 + (itemSize >> 1);
		}
		TextRenderer.drawLanguageText(2, idx,
				x, y + ((TextRenderer.getSpacing(2) >> 1) + 4), 5);
	}

// ================================================================
// Обрабатывает нажатия клавиш. Возвращает 0, пока меню остаётся открытым,
// иначе код перехода: 3 — начать выбранный уровень, 4 — продолжить игру,
// 5 — подтверждение в диалоге STATE_EXIT_CONFIRM.
// ================================================================
	public final int handleKey(int keyCode, int gameAction, boolean pressed) {
		// The '*' key is swallowed before any other check, so it never reaches a menu screen.
		if (keyCode == '*' && pressed) {
			return 0;
		}

		// Keys are ignored while the splash runs and on release; handleKey() then
		// returns 0.
		if (!pressed || !introDone) {
			return 0;
		}

		switch (state) {

		// -- STATE_SETTINGS (12) -- звук и язык --
		case STATE_SETTINGS: {
			switch (selected) {
			case 0:
				if ((keyCode == '4'
						|| gameAction == Canvas.LEFT
						|| keyCode == '6'
						|| keyCode == KEY_SOFT_LEFT
						|| keyCode == '5'
						|| gameAction == Canvas.FIRE
						|| gameAction == Canvas.RIGHT)
						&& keyCode != KEY_SOFT_RIGHT) {
					// The music follows the flag being turned on or off: it is prefetched and
					// started when sound goes on, and stopped when sound goes off.
					if (!GameData.sfxOn) {
						if (!music.prepared) {
							music.prepare();
						}
						music.play(5);
					} else {
						music.stop();
					}
					GameData.sfxOn = !GameData.sfxOn;
				}
				break;

			// right = следующий язык, left = предыдущий, с переходом по кругу
			case 1:
				if (keyCode == '6'
						|| keyCode == KEY_SOFT_LEFT
						|| gameAction == Canvas.FIRE
						|| gameAction == Canvas.RIGHT) {
					// The pre-increment changes TextRenderer.languageIndex directly before setLanguage
					// receives the new value; at the last language it wraps to 0.
					Chicktris.setLanguage(
							TextRenderer.languageIndex < TextRenderer.languageCount - 1 ? ++TextRenderer.languageIndex : 0);
				}
				if (keyCode == '4' ||
						gameAction == Canvas.LEFT) {
					Chicktris.setLanguage(
							TextRenderer.languageIndex > 0 ? --TextRenderer.languageIndex : TextRenderer.languageCount - 1);
				}
				break;
			}

			// navigate up
			if (keyCode == '2'
					|| gameAction == Canvas.UP) {
				selected--;
				if (selected < 0) {
					selected = 1;
				}
			}
			// navigate down
			if (keyCode == '8'
					|| gameAction == Canvas.DOWN) {
				selected++;
				if (selected >= 2) {
					selected = 0;
				}
			}
			// Back → главное меню, курсор на пункте настроек
			if (keyCode == KEY_SOFT_RIGHT) {
				// These values match the "Settings" row: without a save the list shifts up by one,
				// so settings is index 1, otherwise 2.
				selected = (!hasSave) ? 1 : 2;
				DisplayCanvas.saveSettings();
				state = STATE_MAIN_MENU;
			}
			break;
		}

		// -- STATE_MAIN_MENU (18) -- главное меню --
		case STATE_MAIN_MENU: {
			// без сохранения индексы сдвигаются на 1 (нет пункта «Продолжить»)
			if (keyCode == KEY_SOFT_LEFT
					|| keyCode == '5'
					|| gameAction == Canvas.FIRE) {
				// The offset makes hasSave and no-save lists share case numbers: without a save,
				// visible item 0 maps to case 1 ("New Game"), so case 0 ("Continue") can never be
				// reached.
				switch (selected + (!hasSave ? 1 : 0)) {

				case 0: {
					// Continue
					music.stop();
					return 4;
				}

				case 1: {
					// New Game — level selection screen
					firstVisible = 0;
					// The cursor starts on the highest unlocked level. For example, with 7
					// unlocked levels selected = 6 and firstVisible = 6 - 5 + 1 = 2, so rows 2..6
					// are shown.
					selected = GameData.getUnlockedLevel() - 1;
					if (selected >= 5) {
						firstVisible = selected - 5 + 1;
					}
					state = STATE_LEVEL_SELECT;
					break;
				}

				case 2: {
					// Настройки
					selected = 0;
					state = STATE_SETTINGS;
					break;
				}

				case 3: {
					// Таблица результатов
					fromGame = false;
					slot = GameData.currentStage;
					state = STATE_HISCORES;
					break;
				}

				case 4: {
					state = STATE_HELP;
					break;
				}

				case 5: {
					state = STATE_ABOUT;
					break;
				}
				}
			}

			// Navigation up
			if (keyCode == '2'
					|| gameAction == Canvas.UP) {
				selected--;
				if (selected < 0) {
					selected = (hasSave ? 5 : 4);
				}
			}
			// Navigation down
			if (keyCode == '8'
					|| gameAction == Canvas.DOWN) {
				selected++;
				if (selected >= (hasSave ? 5 + 1 : 4 + 1)) {
					selected = 0;
				}
			}
			// "Back" → диалог STATE_EXIT_CONFIRM
			if (keyCode == KEY_SOFT_RIGHT) {
				state = STATE_EXIT_CONFIRM;
				// The dialog text is wrapped again on the next paint, because the shared wrap
				// buffer may hold text from another screen or language.
				dialogDirty = true;
			}
			break;
		}

		// -- STATE_BOOT (20) -- Sound on/off на загрузке --
		case STATE_BOOT: {
			if (keyCode == KEY_SOFT_LEFT) {
				GameData.sfxOn = true;
				// This only prefetches; playback begins later when paintMenu first runs with sound
				// on.
				music.prepare();
				state = STATE_MAIN_MENU;
			}
			if (keyCode == KEY_SOFT_RIGHT) {
				GameData.sfxOn = false;
				state = STATE_MAIN_MENU;
			}
			// Settings are applied on every key in this state, including keys that leave the state
			// unchanged.
			DisplayCanvas.saveSettings();
			break;
		}

		// -- STATE_LANGUAGE (21) -- выбор языка --
		case STATE_LANGUAGE: {
			// navigate up
			if (keyCode == '2'
					|| gameAction == Canvas.UP) {
				selected--;
				if (selected < 0) {
					selected = TextRenderer.languageCount - 1;
				}
			}
			// navigate down
			if (keyCode == '8'
					|| gameAction == Canvas.DOWN) {
				selected++;
				if (selected >= TextRenderer.languageCount) {
					selected = 0;
				}
			}
			// select current language
			if (keyCode == KEY_SOFT_LEFT
					|| keyCode == '5'
					|| gameAction == Canvas.FIRE) {
				Chicktris.setLanguage(selected);
				GameData.tutorialShown = false;
				state = STATE_BOOT;
			}
			break;
		}

		// -- STATE_HISCORES (13) -- таблица результатов --
		case STATE_HISCORES: {
			// next slot
			if (keyCode == '6'
					|| gameAction == Canvas.RIGHT) {
				// Only slot 0 exists here, so moving left or right always leaves slot at 0.
				slot++;
				if (slot >= 1) {
					slot = 0;
				}
			}
			// previous slot
			if (keyCode == '4'
					|| gameAction == Canvas.LEFT) {
				slot--;
				if (slot < 0) {
					slot = 0;
				}
			}
			// soft left → подтверждение очистки
			if (keyCode == KEY_SOFT_LEFT) {
				state = STATE_RESET_CONFIRM;
				dialogDirty = true;
			}
			// Back → главное меню
			if (keyCode == KEY_SOFT_RIGHT) {
				if (fromGame) {
					selected = 0;
				} else {
					// These values match the results row: 3 with a save, 2 without. Opened from a
					// game, the cursor returns to the top.
					selected = hasSave ? 3 : 2;
				}
				state = STATE_MAIN_MENU;
			}
			break;
		}

		// -- STATE_LEVEL_SELECT (16) -- выбор уровня --
		case STATE_LEVEL_SELECT: {
			// Select the level and start playing
			if (keyCode == KEY_SOFT_LEFT
					|| keyCode == '5'
					|| gameAction == Canvas.FIRE) {
				// The selected list index is stored as the difficulty; the number shown on screen
				// is index + 1.
				GameData.difficulty = selected;
				music.stop();
				return 3;
			}

			// navigate up
			if (keyCode == '2'
					|| gameAction == Canvas.UP) {
				selected--;
				if (selected < 0) {
					selected = GameData.getUnlockedLevel() - 1;
				}
			}
			// navigate down
			if (keyCode == '8'
					|| gameAction == Canvas.DOWN) {
				selected++;
				if (selected >= GameData.getUnlockedLevel()) {
					selected = 0;
				}
			}
			// Back → главное меню, курсор на «Новой игре»
			if (keyCode == KEY_SOFT_RIGHT) {
				selected = hasSave ? 1 : 0;
				state = STATE_MAIN_MENU;
				arrowDownVisible = false;
				arrowUpVisible = false;
			}
			// Scroll window — if total levels > visible slots (5), shift firstVisible
			if (GameData.getUnlockedLevel() > 5) {
				if (selected < firstVisible) {
					firstVisible = selected;
				} else if (selected >= firstVisible + 5) {
					firstVisible = selected - 5 + 1;
				}
			}
			break;
		}

		// -- STATE_EXIT_CONFIRM (17) -- диалог после «назад» в главном меню --
		case STATE_EXIT_CONFIRM: {
			if (keyCode == KEY_SOFT_LEFT) {
				// The music is stopped only when sound is on, because otherwise it was never
				// started.
				if (GameData.sfxOn) {
					music.stop();
				}
				return 5;
			}
			// Cancel → STATE_MAIN_MENU
			if (keyCode == KEY_SOFT_RIGHT) {
				state = STATE_MAIN_MENU;
			}
			break;
		}

		// -- STATE_HELP (14) / STATE_ABOUT (15) -- прокручиваемый текст --
		case STATE_HELP:
		case STATE_ABOUT: {
			if (keyCode == KEY_SOFT_RIGHT) {
				// Back → главное меню, курсор на пункте этого экрана
				selected = hasSave ? 4 : 3;
				selected += (state == STATE_ABOUT) ? 1 : 0;
				scrollOffset = 0;
				state = STATE_MAIN_MENU;
				arrowDownVisible = false;
				arrowUpVisible = false;
			}
			// scroll down
			if (keyCode == '8'
					|| gameAction == Canvas.DOWN) {
				if (maxScroll > 0 && scrollOffset < maxScroll) {
					scrollOffset++;
				}
			}
			// scroll up
			if (keyCode == '2'
					|| gameAction == Canvas.UP) {
				if (scrollOffset != 0) {
					scrollOffset--;
				}
			}
			break;
		}

		// -- STATE_RESET_CONFIRM (19) -- очистить результаты? --
		case STATE_RESET_CONFIRM: {
			if (keyCode == KEY_SOFT_LEFT) {
				GameData.clearScores();
				state = STATE_HISCORES;
			}
			if (keyCode == KEY_SOFT_RIGHT) {
				state = STATE_HISCORES;
			}
			break;
		}
		}

		return 0;
	}

// ================================================================
// Вспомогательные методы
// ================================================================
	/**
	 * Подготавливает MIDI и запускает воспроизведение, если звук включён в настройках.
	 */
	private static void playIfSoundOn(MidiPlayer player) {
		if (GameData.sfxOn) {
			if (!player.prepared) {
				player.prepare();
			}
			player.play(5);
		}
	}

}
