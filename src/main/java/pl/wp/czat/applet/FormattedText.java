package pl.wp.czat.applet;

/**
 *  Klasa przechowuje tekst wraz z jego formatem (wielkość, kolor, czcionka).
 */
public final class FormattedText
{
	private int [] boldFlags;
	private int [] underlineFlags;
	private int [] italicFlags;
	private int [] colorIndexes;
	private int [] fontIndexes;
	private int [] sizes;

	private char [] chars;
	private int capacity;
	private int length;
	private String markup = "";
	private String [] fontNames;

	/** Bieżący format. */
	public int curBold = 0, curUnderline = 0, curItalic = 0, curColor = 4, curFont = 0, curSize = TextTags.fontSize;

	/**
	 *  Konstruktor.
	 *  @param l_capacity  pojemność stringa
	 *  @param l_fontNames  tablica nazw fontów używanych w stringu
	 *  @param fontSize  rozmiar domyślny
	 */
	public FormattedText(int l_capacity, String [] l_fontNames, int fontSize)
	{
		length = 0;
		capacity = l_capacity;
		boldFlags = new int [capacity + 10];
		underlineFlags = new int [capacity + 10];
		italicFlags = new int [capacity + 10];
		colorIndexes = new int [capacity + 10];
		fontIndexes = new int [capacity + 10];
		sizes = new int [capacity + 10];
		chars = new char [capacity + 10];

		boldFlags [0] = 0;
		underlineFlags [0] = 0;
		italicFlags [0] = 0;
		colorIndexes [0] = 4;
		fontIndexes [0] = 0;
		sizes [0] = fontSize;

		curColor = colorIndexes[0];
		curSize = sizes[0];
		fontNames = l_fontNames;
	}

	/** Buduje markup. */
	private void buildMarkup()
	{
		if (length == 0)
			{markup = ""; return;}

		/* Stare formaty. */
		int oldBold = 0, oldItalic = 0, oldUnderline = 0, oldColor = 4, oldFont = 0, oldSize = TextTags.fontSize;

		StringBuffer outBuffer = new StringBuffer();
		for (int i = 0; i < length; ++i)
		{
			if (oldBold == 0 && boldFlags[i] == 1)
				outBuffer.append("<b>");
			else if (oldBold == 1 && boldFlags[i] == 0)
				outBuffer.append("</b>");

			if (oldItalic == 0 && italicFlags[i] == 1)
				outBuffer.append("<i>");
			else if (oldItalic == 1 && italicFlags[i] == 0)
				outBuffer.append("</i>");

			if (oldUnderline == 0 && underlineFlags[i] == 1)
				outBuffer.append("<u>");
			else if (oldUnderline == 1 && underlineFlags[i] == 0)
				outBuffer.append("</u>");

			try
			{
			if (colorIndexes[i] != oldColor)
				outBuffer.append("<color=\"" + TextTags.colorNames[colorIndexes[i]] + "\">");
			if (fontIndexes[i] != oldFont)
				outBuffer.append("<font=\"" + fontNames[fontIndexes[i]] + "\">");
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				System.err.println("Wyjątek przy formatowaniu" + e.getMessage());
			}

			if(sizes[i] < TextTags.minFontSize || sizes[i] > TextTags.maxFontSize)
			{
				sizes[i] = TextTags.fontSize;
			}
			if (sizes[i] != oldSize)
				outBuffer.append("<size=\"" + sizes[i] +"\">");

			outBuffer.append(chars[i]);
			oldBold = boldFlags[i];
			oldItalic = italicFlags[i];
			oldUnderline = underlineFlags[i];
			oldColor = colorIndexes[i];
			oldSize = sizes[i];
			oldFont = fontIndexes[i];
		}
		markup = outBuffer.toString();
	}

	/** 
	 *  Przetwarza znajdujące się w stringu tagi markupa i ustawia
	 *  bieżące wartości.
	 */
	public final void parseTags(String tags)
	{
		if (tags.indexOf("<b>") >= 0)
			boldFlags[0] = 1;
		if (tags.indexOf("<u>") >= 0)
			underlineFlags[0] = 1;
		if (tags.indexOf("<i>") >= 0)
			italicFlags[0] = 1;
		for (int size = TextTags.minFontSize; size <= TextTags.maxFontSize; size++)
			if (tags.indexOf("<size=\"" + size+ "\">") >= 0)
			{
				sizes[0] = size;
				break;
			}
		for (int color = 1; color <= TextTags.colorCount; color++)
			if (tags.indexOf("<color=\"" + TextTags.colorNames[color] + "\">") >= 0)
			{
				colorIndexes[0] = color;
				break;
			}
			else if (tags.indexOf("<color=\"" + color + "\">") >= 0)
			{
				colorIndexes[0] = color;
				break;
			}
		for (int font = 0; font < fontNames.length; ++font)
				if (tags.indexOf("<font=\"" + fontNames[font] + "\">") >= 0)
				{
					fontIndexes[0] = font;
					break;
				}

		curBold = boldFlags[0];
		curUnderline = underlineFlags[0];
		curItalic = italicFlags[0];
		curColor = colorIndexes[0];
		curFont = fontIndexes[0];
		curSize = sizes[0];
	}

	/** 
	 *  Buduje i zwraca ciąg tagów opisujących bieżący styl tekstu.
	 */
	public final String currentTags()
	{
		StringBuffer sb = new StringBuffer();
		if (curBold == 1)
			sb.append("<b>");
		if (curUnderline == 1)
			sb.append("<u>");
		if (curItalic == 1)
			sb.append("<i>");

		if (4 != curColor)
			sb.append("<color=\"" + TextTags.colorNames[curColor] + "\">");
		else 
			sb.append("<color=\"" + TextTags.colorNames[4] + "\">");
		sb.append("<size=\"" + curSize + "\">");
		sb.append("<font=\"" + fontNames[curFont] + "\">");

		return sb.toString();
	}

	/**
	 *  Wstawia znak o zadanym formacie w dane miejsce.
	 *  @param c  wstawiany znak
	 *  @param l_index  indeks, na którym wstawiamy znak (>=0, <=length())
	 *  @param update  czy uaktualniać markup i sprawdzać długość
	 */
	private boolean insertRaw(char c, int l_index, int bold, int underline, int italic, int foreground,
		int font, int size, boolean update)
	{
		if (-1 >= l_index || length() < l_index)
			return false;
		else
			if (length >= capacity)
				return false;
			else
			{
				// Przesunięcie prawej części tekstu.
				for (int k = length; k > l_index; k--)
				{
					boldFlags[k] = boldFlags[k-1];
					underlineFlags[k] = underlineFlags[k-1];
					italicFlags[k] = italicFlags[k-1];
					colorIndexes[k] = colorIndexes[k-1];
					fontIndexes[k] = fontIndexes[k-1];
					sizes[k] = sizes[k-1];
					chars[k] = chars[k-1]; 
				}
				// Przypisanie pozycji wstawianego tekstu.
				boldFlags[l_index] = bold;
				underlineFlags[l_index] = underline;
				italicFlags[l_index] = italic;
				colorIndexes[l_index] = foreground;
				fontIndexes[l_index] = font;
				sizes[l_index] = size;
				chars[l_index] = c;
				length++;
				if (update)
				{
					buildMarkup();
					if (markup.length() > capacity)
						{ removeAt(l_index, true); buildMarkup(); return false; }
				}
			}
		return true;
	}

	/**
	 *  Wstawia w jedno miejsce nowy znak używając 
	 *  bieżącego formatowania.
	 *  @param c  wstawiany znak
	 *  @param l_index  indeks, na którym wstawiamy znak (>=0, <=length())
	 */
	public final boolean insertStyled(char c, int l_index)
	{
		return insertRaw(c, l_index, curBold, curUnderline, curItalic, curColor, curFont, curSize, true);
	}

	/**
	 *  Metoda nadpisuje znak na danej pozycji znakiem '?', a za końcem
	 *  tekstu dopisuje go używając bieżącego formatowania.
	 */
	public final boolean overwriteChar(char c, int l_index)
	{
		if (l_index < 0)
			return false;
		else
			if (l_index < length)
				chars[l_index] = '?';
			else
			{
				/* Uzupełnienie. */
				return insertStyled('?', l_index);
			}
		return true;
	}

	/**
	 *  Usuwa znak z danej pozycji.
	 *  @param l_index  indeks, na którym usunąć znak (>=0, <=length()-1)
	 */
	public final boolean deleteAt(int l_index)
	{
		return removeAt(l_index, true);
	}

	/**
	 *  Usuwa znak z danej pozycji.
	 *  @param l_index  indeks, na którym usunąć znak (>=0, <=length()-1)
	 *  @param update  czy uaktualniać bezpośrednio markup
	 */
	private boolean removeAt(int l_index, boolean update)
	{
		if (-1 < l_index && l_index < length())
		{
			length--;
			// Kopiowanie kolejnych pozycji.
			for (int k=l_index; k < length; k++)
			{
				boldFlags[k] = boldFlags[k+1];
				underlineFlags[k] = underlineFlags[k+1];
				italicFlags[k] = italicFlags[k+1];
				colorIndexes[k] = colorIndexes[k+1];
				fontIndexes[k] = fontIndexes[k+1];
				sizes[k] = sizes[k+1];
				chars[k] = chars[k+1];
			}
			if (update) buildMarkup();
			return true;
		}
		else return false;
	}

	/**
	 *  Usuwa daną liczbę znaków od danej pozycji.
	 */
	public final boolean deleteRange(int l_index0, int l_index1)
	{
		// Sortowanie parametrów wejściowych.
		if (l_index0 > l_index1)
		{
			int temp = l_index1;
			l_index1 = l_index0;
			l_index0 = temp;
		}
		// Usuwanie.
		if (l_index0 < 0 || l_index1 <= l_index0 || l_index1 > length())
			return false;
		else
		{
			length -= l_index1 - l_index0;
			for (int k = l_index0; k < length; k++)
			{
				boldFlags[k] = boldFlags[k + (l_index1 - l_index0)];
				underlineFlags[k] = underlineFlags[k + (l_index1 - l_index0)];
				italicFlags[k] = italicFlags[k + (l_index1 - l_index0)];
				colorIndexes[k] = colorIndexes[k + (l_index1 - l_index0)];
				fontIndexes[k] = fontIndexes[k + (l_index1 - l_index0)];
				sizes[k] = sizes[k + (l_index1 - l_index0)];
				chars[k] = chars[k + (l_index1 - l_index0)];
			}
			buildMarkup();
		}
		return true;
	}

	/**
	 *  Zwraca fragment tekstu jako obiekt FormattedText
	 *  (nie modyfikuje bieżącego obiektu).
	 *  @param l_from  indeks początku fragmentu
	 *  @param l_to   indeks końca fragmentu (wyłącznie)
	 */
	public final FormattedText substring(int l_from, int l_to)
	{
		if (l_from < 0 || l_to < l_from || l_to > length)
			return null;
		FormattedText result = new FormattedText(capacity, fontNames, curSize);
		for (int k = l_from; k < l_to; k++)
		{
			result.insertRaw(chars[k], k - l_from, 
				boldFlags[k], underlineFlags[k], italicFlags[k], colorIndexes[k], fontIndexes[k], 
				sizes[k], false);
		}
		/* Żeby nie było strat tagów na samym końcu obiektu trzeba uaktualnić bieżącą czcionkę obiektu. */
		result.curBold = curBold;
		result.curUnderline = curUnderline;
		result.curItalic = curItalic;
		result.curColor = curColor;
		result.curFont = curFont;
		result.curSize = curSize;
		result.buildMarkup();
		return result;
	}

	/** Metoda wstawia w daną pozycję markupa innego FormattedText. */
	public final boolean insertFragment(int l_index, FormattedText fragment)
	{
		if (fragment == null)
			return false;
		else
		{
			int len = fragment.length();
			if (length + len > capacity)
				return false;
			for (int k=0; k < len; k++)
			{
				insertRaw(fragment.charAt(k), k + l_index, 
					fragment.boldAt(k), fragment.underlineAt(k), fragment.italicAt(k),
					fragment.colorAt(k), fragment.fontAt(k), fragment.sizeAt(k), false);
			}
			buildMarkup();
			if (markup.length() > capacity)
			{
				deleteRange(l_index, l_index + len);
				buildMarkup();
				return false;
			}
		}
		return true;
	}

	/** Ustawia zadaną wartość formatu na zadanym zakresie. */
	private final boolean setRange(int [] propertyArray, int l_from, int l_to, int value)
	{
		if (l_from > l_to)
		{
			int temp = l_to;
			l_to = l_from;
			l_from = temp;
		}
		if (l_from < 0 || l_to <= l_from || l_to > length)
			return false;

		/* Kopia tablicy na wypadek powrotu do poprzedniego stanu. */
		int [] backup = new int [capacity];
		int k;
		for (k=0; k<capacity; k++)
			backup[k] = propertyArray[k];

		for (k=l_from; k<l_to & k<capacity; k++)
			propertyArray[k] = value;

		/* Sprawdzenie, czy nowy format nie przekroczył pojemności stringa. */
		buildMarkup();
		if (markup.length() > capacity)
		{
			for (k=0; k<capacity; k++)
				propertyArray[k] = backup[k];
			buildMarkup();
			return false;
		}

		return true;
	}

	/** Ustawia pogrubienie na zadanym zakresie. */
	public final boolean setBoldRange(int l_from, int l_to)
	{
		return setRange(boldFlags, l_from, l_to, 1);
	}

	/** Usuwa pogrubienie na zadanym zakresie. */
	public final boolean clearBoldRange(int l_from, int l_to)
	{
		return setRange(boldFlags, l_from, l_to, 0);
	}

	/** Ustawia podkreślenie na zadanym zakresie. */
	public final boolean setUnderlineRange(int l_from, int l_to)
	{
		return setRange(underlineFlags, l_from, l_to, 1);
	}

	/** Usuwa podkreślenie na zadanym zakresie. */
	public final boolean clearUnderlineRange(int l_from, int l_to)
	{
		return setRange(underlineFlags, l_from, l_to, 0);
	}

	/** Ustawia kursywę na zadanym zakresie. */
	public final boolean setItalicRange(int l_from, int l_to)
	{
		return setRange(italicFlags, l_from, l_to, 1);
	}

	/** Usuwa kursywę na zadanym zakresie. */
	public final boolean clearItalicRange(int l_from, int l_to)
	{
		return setRange(italicFlags, l_from, l_to, 0);
	}

	/** Nadaje zadanemu zakresowi dany kolor. */
	public final boolean setColorRange(int l_from, int l_to, int colorIndex)
	{
		return setRange(colorIndexes, l_from, l_to, colorIndex);
	}

	/** Nadaje zadanemu zakresowi daną czcionkę. */
	public final boolean setFontRange(int l_from, int l_to, int fontIndex)
	{
		return setRange(fontIndexes, l_from, l_to, fontIndex);
	}

	/** Nadaje zadanemu zakresowi daną wielkość czcionki. */
	public final boolean setSizeRange(int l_from, int l_to, int fontSize)
	{
		return setRange(sizes, l_from, l_to, fontSize);
	}

	/** Zwraca dany parametr z zadanej pozycji. */
	private final int valueAt(int [] propertyArray, int l_index)
	{
		if (l_index >= 0 && l_index < length)
			return propertyArray[l_index];
		else
			return -1;
	}

	/** Zwraca znak z zadanej pozycji. */
	public final char charAt(int l_index)
	{
		if (l_index >= 0 && l_index < length)
			return chars[l_index];
		else
			return '\u0000';
	}

	/** Zwraca wartość flagi pogrubienia dla danej pozycji. */
	public final int boldAt(int l_index)
	{
		return valueAt(boldFlags, l_index);
	}

	/** Zwraca wartość flagi podkreślenia dla danej pozycji. */
	public final int underlineAt(int l_index)
	{
		return valueAt(underlineFlags, l_index);
	}

	/** Zwraca wartość flagi kursywy dla danej pozycji. */
	public final int italicAt(int l_index)
	{
		return valueAt(italicFlags, l_index);
	}

	/** Zwraca wartość flagi koloru dla danej pozycji. */
	public final int colorAt(int l_index)
	{
		return valueAt(colorIndexes, l_index);
	}

	/** Zwraca wartość flagi czcionki dla danej pozycji. */
	public final int fontAt(int l_index)
	{
		return valueAt(fontIndexes, l_index);
	}

	/** Zwraca wartość flagi rozmiaru dla danej pozycji. */
	public final int sizeAt(int l_index)
	{
		return valueAt(sizes, l_index);
	}

	/** Zwraca długość stringa. */
	public final int length()
	{
		return length;
	}

	/** Zwraca zawartość stringa bez formatowania. */
	public final String getText()
	{
		return new String(chars).substring(0, length);
	}

	/** Zwraca zawartość objektu. Niebezpieczne używać z uwagi 
	 na niepewność, czy zwraca całą, czy tylko jakiś bufor
	 mogący zawierać pozostałości po pierwotnej treści. */
	public final char[] getChars()
	{
		return chars;
	}

	/**
	 *  Zwraca słowo z końca stringa do pozycji przekazanej
	 *  jako argument.
	 */
	public final String wordBefore(int pos)
	{
		if (pos <= length && pos > 0)
		{
			int start = pos - 1;
			while (start >= 0)
			{
				if (TextCodec.isAllowedChar(chars[start]))
					start--;
				else
				{
					if (chars[start] == '~')
						start--;
					break;
				}
			}
			if (++start == 0 && '/' == chars[start])
				start++;
			if (start >= pos)
				return null;
			return new String(chars, start, pos - start);
		}
		else
			return null;
	}

	/** Zwraca markup stringa. */
	public final String getMarkup()
		{return markup;}

	/** Usuwa kończące string znaki odstępu. */
	public final void trimTrailingSpaces()
	{
		int k;
		for (k = length - 1; k >= 0; --k)
			if (chars[k] == ' ' || chars[k] == '\t')
				continue;
			else
				break;
		if (k != length - 1)
		{
			length = k + 1;
			buildMarkup();
		}
	}

	/** Czyści obiekt, ustawiając na początku bieżący format. */
	public final void reset()
	{
		length = 0;
		boldFlags [0] = curBold;
		underlineFlags [0] = curUnderline;
		italicFlags [0] = curItalic;
		colorIndexes [0] = curColor;
		fontIndexes [0] = curFont;
		sizes [0] = curSize;
		buildMarkup();
	}

	/** Zwraca indeks czcionki na podstawie przekazanej nazwy. */
	public final int indexOfFont(String fontname)
	{
		int result = 0;
		for (int k = 0; k < fontNames.length; k++)
			if (fontNames[k].equals(fontname))
				{result = k; break;}
		return result;
	}

	/** Zwraca nazwę czcionki na podstawie jej indeksu. */
	public final String fontName(int index)
	{
		if (index >= 0 && index < fontNames.length)
			return fontNames[index];
		else
			return "";
	}

	/** Ustawia treść stringa na nową zawartość. */
	public final void setText(String text)
	{
		reset();
		char [] charset = text.toCharArray();
		for (int k = 0; k < charset.length & k < capacity; k++)
			if (!insertStyled(charset[k], k)) break;
		buildMarkup();
	}

	/** Wstawia znaki z tablicy w daną pozycję. */
	public final void insertChars(char [] charset, int l_index)
	{
		for (int k = 0; k < charset.length & k < capacity; k++)
			if (!insertStyled(charset[k], l_index + k)) break;
		buildMarkup();
	}

	/** Zamienia tagi zawarte w treści na formatowanie i usuwa je z tekstu. */
	public final void applyMarkupTags()
	{
		String text = getText();
		TagTokenizer tk = new TagTokenizer(text);
		while (tk.nextTag())
		{
			String tagName = tk.getTagName();
			if ("B".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					boldFlags[k] = -2;
			}
			else if ("/B".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					boldFlags[k] = -1;
			}
			else if ("I".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					italicFlags[k] = -2;
			}
			else if ("/I".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					italicFlags[k] = -1;
			}
			else if ("U".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					underlineFlags[k] = -2;
			}
			else if ("/U".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					underlineFlags[k] = -1;
			}

			else if ("SIZE".equals(tagName))
			{
				int size;
				try
					{ size = tk.getAttributeInt(); }
				catch (NumberFormatException e)
					{ size = 0; }
				catch (NullPointerException e)
					{ size = 0; }
				if (size < TextTags.minFontSize || size > TextTags.maxFontSize)
					size = TextTags.fontSize;
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					sizes[k] = -size - 1;
			}
			else if ("COLOR".equals(tagName))
			{
				String value = tk.getAttributeValue();
				int color = 0;
				if(null != value)
				{
					for (int k = 1; k <= TextTags.colorCount; ++k)
						if (TextTags.colorNames[k].equals(value))
						{
							color = k; 
							break;
						}
				}
				if (color == 0)
					color = 4;
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					colorIndexes[k] = -color - 1;
			}
			else if ("FONT".equals(tagName))
			{
				String value = tk.getAttributeValue();
				int fontIndex = -1;
				for (int fi = 0; fi < fontNames.length; ++fi)
					if (fontNames[fi].equals(value))
					{
						fontIndex = fi;
						break;
					}
				if (-1 == fontIndex)
					fontIndex = 0;
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					fontIndexes[k] = -fontIndex - 1;
			}
			else if ("N".equals(tagName))
			{
				int tagEnd = tk.getTagEnd();
				for(int k = tk.getTagStart(); k < tagEnd; k++)
					boldFlags[k] = italicFlags[k] = underlineFlags[k] = -1;
			}
		}
		int len = text.length();
		// Rozciągnięcie formatu zapisanego w tagach na kolejne znaki.
		int [][] arrays = {boldFlags, underlineFlags, italicFlags, sizes, colorIndexes, fontIndexes};
		for(int arrayIndex = 0; arrayIndex < arrays.length; ++arrayIndex)
		{
			int [] array = arrays[arrayIndex];
			int index = 0;
			while (index < len)
			{
				if (array[index]< 0)
				{
					// Znaki za tagiem przejmują zapisany w nim format.
					while (index < len && array[index] < 0)
						index++;
					int refValue = -array[index-1] - 1;
					while (index < len && array[index] >= 0)
						array[index++] = refValue;
				}
				else
					index++;
			}
		}
		/* Usunięcie znaków tagów. */
		for (int k=0; k < length; k++)
		{
			if (boldFlags[k] < 0 || italicFlags[k] < 0 || underlineFlags[k] < 0 || colorIndexes[k] < 0
				|| fontIndexes[k] < 0 || sizes[k] < 0)
			{
				removeAt(k, false);
				k--;
			}
		}
		buildMarkup();
	}
}
