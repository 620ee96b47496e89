package pl.wp.czat.applet;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Text area of the chat. Each entry of {@code lines} is a Vector of tokens (text, images
 * and internal style tags) whose last element is a {@link ValueFlag} holding the line height
 * and whether the line is highlighted.
 */
public final class ChatCanvas extends FontCanvas implements MouseListener, MouseMotionListener
{
	private ScrollablePanel frame;
	private Dimension prefSize;
	private Vector lines;
	private int firstLine;
	private int canvasWidth;
	private int canvasHeight;
	private int lastWidth;
	private int lastHeight;
	private int margin;
	private Color textColor;
	private Color highlightColor;
	private ChatApplet applet;
	private Color bgColor;
	private boolean underlined;
	private Vector pendingImages;
	private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private int baselineOffset;
	private int linkTop;
	private int linkLeft;
	private int linkBottom;
	private int linkRight;
	private Image paintBuffer;
	private Graphics paintGraphics;
	private Image backgroundBuffer;
	private WindowInfo state;
	private int insertIndex;
	private boolean insertMode;
	private long lastPaintTime;

	public final void dispose()
	{
		this.applet.unregisterListener(this);
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
		this.lines.removeAllElements();
		this.pendingImages.removeAllElements();
		this.plainFont = this.boldFont = this.italicFont = this.boldItalicFont = null;
		this.paintGraphics = null;
		this.paintBuffer = null;
		this.backgroundBuffer = null;
		this.prefSize = null;
		this.frame = null;
		this.lines = null;
		this.pendingImages = null;
		this.prefSize = null;
	}

	@Override
	protected final void initFonts()
	{
		super.initFonts();
		this.baselineOffset = this.currentMetrics.getDescent();
	}

	@Override
	public final void update(Graphics graphics)
	{
		this.paint(graphics);
	}

	public ChatCanvas(ScrollablePanel frame, int width, int height, ChatApplet applet, WindowInfo state)
	{
		this.highlightColor = new Color(230, 230, 230);
		this.pendingImages = new Vector();
		this.paintBuffer = null;
		this.paintGraphics = null;
		this.backgroundBuffer = null;
		this.state = null;
		this.insertIndex = 0;
		this.insertMode = false;
		this.lastPaintTime = 0L;
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.applet = applet;
		this.frame = frame;
		this.state = state;
		this.bgColor = TextTags.backgroundColor;
		this.canvasWidth = width;
		this.lastWidth = width;
		this.canvasHeight = height;
		this.lastHeight = height;
		this.prefSize = new Dimension(this.canvasWidth, this.canvasHeight);
		this.setSize(this.prefSize);
		this.lines = new Vector();
		this.margin = 10;
		this.underlined = false;
		applet.registerListener(this);
	}

	public final int lineCount()
	{
		return this.lines.size();
	}

	@Override
	public final Dimension getMinimumSize()
	{
		return new Dimension(50, 50);
	}

	@Override
	public final Dimension getPreferredSize()
	{
		return this.prefSize;
	}

	@Override
	public final Dimension getMaximumSize()
	{
		return this.prefSize;
	}

	@Override
	public final void paint(Graphics graphics)
	{
		synchronized (this)
		{
			try
			{
				if (this.state.imageSet)
				{
					if (this.state.imageReady || this.paintBuffer == null || this.backgroundBuffer == null || this.lastHeight != this.getSize().height || this.lastWidth != this.getSize().width)
					{
						this.state.imageReady = false;
						this.lastHeight = this.canvasHeight = this.getSize().height;
						this.lastWidth = this.canvasWidth = this.getSize().width;
						this.paintBuffer = this.applet.createImage(this.canvasWidth, this.canvasHeight);
						this.paintGraphics = this.paintBuffer.getGraphics();
						this.renderBackground(this.canvasWidth, this.canvasHeight);
					}
				}
				else if (this.applet.backgroundChanged || this.paintBuffer == null || this.backgroundBuffer == null || this.lastHeight != this.getSize().height || this.lastWidth != this.getSize().width)
				{
					this.applet.backgroundChanged = false;
					this.lastHeight = this.canvasHeight = this.getSize().height;
					this.lastWidth = this.canvasWidth = this.getSize().width;
					this.paintBuffer = this.applet.createImage(this.canvasWidth, this.canvasHeight);
					this.paintGraphics = this.paintBuffer.getGraphics();
					this.renderBackground(this.canvasWidth, this.canvasHeight);
				}
			}
			catch (Exception e)
			{
				graphics.setFont(this.boldFont);
				graphics.setColor(!ChatConfig.isDarkBackground ? Color.black : ChatConfig.forcedTextColor);
				graphics.drawString("Nie mog\u0119 utworzy\u0107 okna z tekstami!", 10, 20);
				graphics.drawString("Przyczyn\u0105 mo\u017ce by\u0107 brak wolnej pami\u0119ci.", 10, 40);
				return;
			}

			this.paintGraphics.drawImage(this.backgroundBuffer, 0, 0, null);
			FontColorStyle style = this.stateAt(this.firstLine);
			this.textColor = style.color;
			this.currentFont = style.font;
			this.underlined = style.underline;
			this.currentMetrics = this.metricsFor(this.currentFont);
			this.paintGraphics.setColor(!ChatConfig.isDarkBackground ? this.textColor : ChatConfig.forcedTextColor);
			this.pendingImages.removeAllElements();
			int lineTotal = this.lines.size();
			int top = 0;

			try
			{
				for (int lineIndex = this.firstLine; lineIndex < lineTotal && top < this.canvasHeight; ++lineIndex)
				{
					Vector line = (Vector)this.lines.elementAt(lineIndex);
					int x = this.margin;

					try
					{
						int tokenCount = line.size() - 1;

						for (int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex)
						{
							ValueFlag lineInfo = (ValueFlag)line.lastElement();
							if (!ChatConfig.isDarkBackground && lineInfo.enabled)
							{
								Color previousColor = this.paintGraphics.getColor();
								this.paintGraphics.setColor(this.highlightColor);
								this.paintGraphics.fillRect(x, top + 3, this.canvasWidth - x - x, lineInfo.value + 2);
								this.paintGraphics.setColor(previousColor);
							}

							String token = (String)line.elementAt(tokenIndex);
							if ("\09<0>".equals(token))
							{
								this.restoreFonts();
								this.underlined = false;
								this.textColor = TextTags.colors[4];
								if (!ChatConfig.isDarkBackground)
								{
									// small marker at the start of each message
									Color previousColor = this.paintGraphics.getColor();
									this.paintGraphics.setColor(this.highlightColor);
									this.paintGraphics.fillRect(4, top + lineInfo.value - 6, 4, 4);
									this.paintGraphics.setColor(previousColor);
								}
							}
							else if (token.startsWith("\09<2"))
							{
								this.textColor = parseColor(token);
							}
							else if ("\09<4>".equals(token))
							{
								if (this.currentMetrics == this.plainMetrics)
								{
									this.currentFont = this.boldFont;
									this.currentMetrics = this.boldMetrics;
								}
								else if (this.currentMetrics == this.italicMetrics)
								{
									this.currentFont = this.boldItalicFont;
									this.currentMetrics = this.boldItalicMetrics;
								}
							}
							else if ("\09<7>".equals(token))
							{
								this.currentFont = this.plainFont;
								this.currentMetrics = this.plainMetrics;
							}
							else if ("\09<3>".equals(token))
							{
								if (this.currentMetrics == this.boldMetrics)
								{
									this.currentFont = this.plainFont;
									this.currentMetrics = this.plainMetrics;
								}
								else if (this.currentMetrics == this.boldItalicMetrics)
								{
									this.currentFont = this.italicFont;
									this.currentMetrics = this.italicMetrics;
								}
							}
							else if ("\09<6>".equals(token))
							{
								if (this.currentMetrics == this.italicMetrics)
								{
									this.currentFont = this.plainFont;
									this.currentMetrics = this.plainMetrics;
								}
								else if (this.currentMetrics == this.boldItalicMetrics)
								{
									this.currentFont = this.boldFont;
									this.currentMetrics = this.boldMetrics;
								}
							}
							else if ("\09<5>".equals(token))
							{
								if (this.currentMetrics == this.plainMetrics)
								{
									this.currentFont = this.italicFont;
									this.currentMetrics = this.italicMetrics;
								}
								else if (this.currentMetrics == this.boldMetrics)
								{
									this.currentFont = this.boldItalicFont;
									this.currentMetrics = this.boldItalicMetrics;
								}
							}
							else if ("\09<8>".equals(token))
							{
								this.underlined = true;
							}
							else if ("\09<9>".equals(token))
							{
								this.underlined = false;
							}
							else if (!token.startsWith("\09<a") && !token.startsWith("\09<b"))
							{
								if (token.startsWith("{") && token.length() > 1)
								{
									try
									{
										int length = token.length();
										char last = token.charAt(length - 1);
										if ('>' != last && '}' != last)
										{
											token = token.substring(1, length);
										}
										else
										{
											token = token.substring(1, length - 1);
										}

										boolean isPhoto = token.startsWith("\u0003");
										Image image = this.applet.getCachedImage(token);
										String backgroundName = ChatConfig.backgroundImage;
										if (this.state.imageSet)
										{
											backgroundName = this.state.imageUrl;
										}

										if (backgroundName != null && backgroundName.equals(token))
										{
											image = null;
										}

										if ("index".equals(token))
										{
											isPhoto = false;
											image = null;
										}

										if (isPhoto && (image == null || ChatConfig.isInvalidPictureSize(image.getWidth(null), image.getHeight(null))))
										{
											continue;
										}

										if (image != null)
										{
											Dimension imageSize = (Dimension)this.applet.attributes.get(token);
											if (imageSize != null)
											{
												// images are drawn after the text, see drawImages
												this.pendingImages.addElement(token);
												this.pendingImages.addElement(new Dimension(x + 1, top + this.currentMetrics.getDescent() + ((ValueFlag)line.lastElement()).value - imageSize.height));
												x += imageSize.width;
											}
											continue;
										}

										String text = "{" + token + "}";
										this.paintGraphics.setColor(!ChatConfig.isDarkBackground ? this.textColor : ChatConfig.forcedTextColor);
										this.paintGraphics.setFont(this.currentFont);
										int baseline = top + ((ValueFlag)line.lastElement()).value - this.baselineOffset;
										this.paintGraphics.drawString(text, x, baseline);
										int textWidth = this.currentMetrics.stringWidth(text);
										if (this.underlined)
										{
											int underlineY = baseline + this.currentMetrics.getDescent() / 2;
											this.paintGraphics.drawLine(x, underlineY, x + textWidth, underlineY);
										}

										x += textWidth;
									}
									catch (StringIndexOutOfBoundsException e)
									{
										this.paintGraphics.setColor(!ChatConfig.isDarkBackground ? this.textColor : ChatConfig.forcedTextColor);
										this.paintGraphics.setFont(this.currentFont);
										int baseline = top + ((ValueFlag)line.lastElement()).value - this.baselineOffset;
										this.paintGraphics.drawString(token, x, baseline);
										int textWidth = this.currentMetrics.stringWidth(token);
										if (this.underlined)
										{
											int underlineY = baseline + this.currentMetrics.getDescent() / 2;
											this.paintGraphics.drawLine(x, underlineY, x + textWidth, underlineY);
										}

										x += textWidth;
									}
								}
								else
								{
									this.paintGraphics.setColor(!ChatConfig.isDarkBackground ? this.textColor : ChatConfig.forcedTextColor);
									this.paintGraphics.setFont(this.currentFont);
									int baseline = top + ((ValueFlag)line.lastElement()).value - this.baselineOffset;
									this.paintGraphics.drawString(token, x, baseline);
									int textWidth = this.currentMetrics.stringWidth(token);
									if (this.underlined)
									{
										int underlineY = baseline + this.currentMetrics.getDescent() / 2;
										this.paintGraphics.drawLine(x, underlineY, x + textWidth, underlineY);
									}

									x += textWidth;
								}
							}
							else
							{
								this.applyFontTag(token, this.currentMetrics, false);
							}
						}
					}
					catch (NullPointerException e)
					{
						ChatApplet.debugLog("Wyjatek NPE w process " + e.getMessage());
					}

					top += ((ValueFlag)((Vector)this.lines.elementAt(lineIndex)).lastElement()).value;
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
			}

			this.drawImages(this.paintGraphics);
			graphics.drawImage(this.paintBuffer, 0, 0, null);
		}

		this.lastPaintTime = System.currentTimeMillis();
	}

	public final void setFirstLine(int line)
	{
		this.firstLine = line;
		this.repaint(0L);
	}

	public final int visibleLineCount()
	{
		int fits = 1;
		int count = 0;
		int remaining = this.canvasHeight - 3;

		for (int index = this.lines.size() - 1; index >= 0 && fits != 0; --index)
		{
			remaining -= ((ValueFlag)((Vector)this.lines.elementAt(index)).lastElement()).value;
			if (remaining < 0)
			{
				fits = 0;
			}
			else
			{
				++count;
			}
		}

		return count;
	}

	public final int estimateLineCount()
	{
		try
		{
			int totalHeight = 0;
			int count = this.lines.size();

			for (int index = 0; index < count; ++index)
			{
				totalHeight += ((ValueFlag)((Vector)this.lines.elementAt(index)).lastElement()).value;
			}

			int averageHeight = totalHeight / count;
			return this.canvasHeight / averageHeight - 1;
		}
		catch (ArithmeticException e)
		{
			return 10;
		}
	}

	public final void setInsertMode(boolean enabled)
	{
		if (enabled)
		{
			this.insertIndex = this.lines.size();
		}

		this.insertMode = enabled;
	}

	public final void appendText(String message, boolean insert)
	{
		boolean highlighted = false;
		if (!ChatConfig.nickCaseSensitive)
		{
			// the sender's nick is enclosed in '\r' characters
			int nickStart = message.indexOf('\r');
			int nickEnd = message.lastIndexOf('\r');
			String nick = null;
			if (nickStart > 0 && nickEnd > nickStart)
			{
				nick = message.substring(nickStart + 1, nickEnd);
			}

			int textStart;
			if (nick == null)
			{
				textStart = 0;
			}
			else
			{
				textStart = nickEnd + 1;
			}

			if (nick != null && (nick.equals(this.applet.chatSession.getNick()) || nick.equals("* " + this.applet.chatSession.getNick() + " *")))
			{
				highlighted = false;
			}
			else if (nick == null)
			{
				highlighted = false;
			}
			else
			{
				String upperText = TextTags.stripTags(message.substring(textStart)).toUpperCase();
				int index = ChatConfig.channelList.length - 1;

				while (index >= 0 && !highlighted)
				{
					highlighted = upperText.indexOf(ChatConfig.channelList[index]) >= 0;
					--index;
				}
			}
		}
		else
		{
			highlighted = false;
		}

		if (!this.insertMode)
		{
			insert = false;
		}

		try
		{
			Vector tokens = this.parseMarkup("{START}" + message);
			Vector wrapped = this.wrapLine(tokens, highlighted);
			int count = wrapped.size();

			for (int index = 0; index < count; ++index)
			{
				Vector line = (Vector)wrapped.elementAt(index);
				if (insert)
				{
					try
					{
						this.lines.insertElementAt(line, this.insertIndex);
						++this.insertIndex;
					}
					catch (IndexOutOfBoundsException e)
					{
					}
				}
				else
				{
					this.lines.addElement(line);
				}
			}

			if (this.lines.size() > 300)
			{
				try
				{
					int excess = this.lines.size() - 300;

					for (int index = 0; index < excess; ++index)
					{
						this.lines.removeElementAt(0);
						if (this.insertIndex > 0)
						{
							--this.insertIndex;
						}
					}

					// drop the rest of a partially removed message
					while (!"\09<0>".equals(((Vector)this.lines.elementAt(0)).elementAt(0)))
					{
						this.lines.removeElementAt(0);
						if (this.insertIndex > 0)
						{
							--this.insertIndex;
						}
					}
				}
				catch (IndexOutOfBoundsException e)
				{
				}
			}

			this.updateScrollbar();
		}
		catch (NullPointerException e)
		{
			ChatApplet.debugLog("Wyj\u0105tek NPE w IC.dS:" + e.getMessage());
		}
	}

	@Override
	public final Dimension getSize()
	{
		return this.prefSize;
	}

	private final Vector wrapLine(Vector tokens, boolean highlighted)
	{
		int x = this.margin;
		int lineHeight = 0;
		int maxX = this.canvasWidth - this.margin;
		this.metricsFor(this.stateAt(this.lines.size()).font);
		Vector wrapped = new Vector();
		Vector line = new Vector();
		int count = tokens.size();

		for (int index = 0; index < count; ++index)
		{
			String token = (String)tokens.elementAt(index);
			if ("\09<0>".equals(token))
			{
				this.restoreFonts();
				line.addElement(token);
			}
			else if ("\09<4>".equals(token))
			{
				if (this.currentMetrics == this.plainMetrics)
				{
					this.currentMetrics = this.boldMetrics;
				}
				else if (this.currentMetrics == this.italicMetrics)
				{
					this.currentMetrics = this.boldItalicMetrics;
				}

				line.addElement(token);
			}
			else if ("\09<7>".equals(token))
			{
				this.currentMetrics = this.plainMetrics;
				line.addElement(token);
			}
			else if ("\09<5>".equals(token))
			{
				if (this.currentMetrics == this.plainMetrics)
				{
					this.currentMetrics = this.italicMetrics;
				}
				else if (this.currentMetrics == this.boldMetrics)
				{
					this.currentMetrics = this.boldItalicMetrics;
				}

				line.addElement(token);
			}
			else if ("\09<3>".equals(token))
			{
				if (this.currentMetrics == this.boldMetrics)
				{
					this.currentMetrics = this.plainMetrics;
				}
				else if (this.currentMetrics == this.boldItalicMetrics)
				{
					this.currentMetrics = this.italicMetrics;
				}

				line.addElement(token);
			}
			else if ("\09<6>".equals(token))
			{
				if (this.currentMetrics == this.italicMetrics)
				{
					this.currentMetrics = this.plainMetrics;
				}
				else if (this.currentMetrics == this.boldItalicMetrics)
				{
					this.currentMetrics = this.boldMetrics;
				}

				line.addElement(token);
			}
			else if ("\09<8>".equals(token))
			{
				line.addElement(token);
			}
			else if ("\09<9>".equals(token))
			{
				line.addElement(token);
			}
			else if (token.startsWith("\09<2"))
			{
				line.addElement(token);
			}
			else if (!token.startsWith("\09<a") && !token.startsWith("\09<b"))
			{
				if ((token.startsWith("{") || token.startsWith("<")) && token.length() > 1 && !token.regionMatches(1, "loga/", 0, 5) && !token.regionMatches(1, "index", 0, 5))
				{
					// emoticon, user photo or unknown tag
					boolean showImage = !this.state.noPics;
					boolean showMood = !this.state.noSmileys;
					boolean showText = true;

					try
					{
						int length = token.length();
						String open = token.substring(0, 1);
						char last = token.charAt(length - 1);
						String close;
						if ('>' == last)
						{
							token = token.substring(1, length - 1);
							close = ">";
						}
						else if ('}' == last)
						{
							token = token.substring(1, length - 1);
							close = "}";
						}
						else
						{
							token = token.substring(1, length);
							close = "";
						}

						boolean isPhoto = token.startsWith("\u0002");
						Image image;
						if (isPhoto)
						{
							image = this.applet.getCachedImage("\u0003" + token.substring(1));
						}
						else
						{
							image = this.applet.getCachedImage(token);
							if (!this.frame.app.showEmoticons && token.charAt(token.length() - 1) != ' ')
							{
								image = null;
								showText = ChatConfig.alwaysGifText || showImage;
								showImage = false;
							}
							else if (!showImage)
							{
								showText = ChatConfig.alwaysGifText || this.frame.app.showEmoticons;
								if (token.endsWith("-mad") || token.endsWith("-normal") || token.endsWith("-upset"))
								{
									if (showMood)
									{
										showImage = true;
									}
								}
								else
								{
									if (!this.frame.app.showEmoticons || !showImage)
									{
										image = null;
									}

									showImage = false;
								}
							}

							if (token.startsWith("loga/") || "index".equals(token))
							{
								continue;
							}
						}

						if (image != null)
						{
							if (isPhoto)
							{
								token = token.substring(1);
								index += 2;
							}

							if (isPhoto || showImage)
							{
								Dimension imageSize = null;

								try
								{
									if (isPhoto)
									{
										imageSize = (Dimension)this.applet.attributes.get("\u0003" + token);
									}
									else
									{
										imageSize = (Dimension)this.applet.attributes.get(token);
									}
								}
								catch (NullPointerException e)
								{
								}

								if (imageSize == null)
								{
									imageSize = new Dimension(0, 0);
								}

								int width = imageSize.width;
								int height = imageSize.height;
								String key = token;
								if (isPhoto)
								{
									key = "\u0003" + token;
								}

								String element = "{" + key + "}";
								if (x + width > maxX)
								{
									line.addElement(new ValueFlag(lineHeight, highlighted));
									if (line.size() > 1)
									{
										wrapped.addElement(line);
									}

									line = new Vector();
									line.addElement(element);
									x = this.margin + width;
									lineHeight = height;
								}
								else
								{
									line.addElement(element);
									x += width;
									if (height > lineHeight)
									{
										lineHeight = height;
									}
								}
							}
						}
						else
						{
							Dimension imageSize = null;

							try
							{
								if (isPhoto)
								{
									imageSize = (Dimension)this.applet.attributes.get("\u0003" + token);
								}
								else
								{
									imageSize = (Dimension)this.applet.attributes.get(token);
								}
							}
							catch (NullPointerException e)
							{
							}

							if (!isPhoto && (!showImage || !showMood))
							{
								if (imageSize == null)
								{
									showText = true;
								}

								imageSize = null;
							}

							if (imageSize == null && !token.startsWith("\u0002"))
							{
								if (showText)
								{
									String text = open + token + close;
									int width = this.currentMetrics.stringWidth(text);
									int height = this.currentMetrics.getHeight();
									if (x + width > maxX)
									{
										line.addElement(new ValueFlag(lineHeight, highlighted));
										if (line.size() > 1)
										{
											wrapped.addElement(line);
										}

										line = new Vector();
										line.addElement(text);
										x = this.margin + width;
										lineHeight = height;
									}
									else
									{
										line.addElement(text);
										x += width;
										if (height > lineHeight)
										{
											lineHeight = height;
										}
									}
								}
							}
							else
							{
								// image not loaded yet: show a placeholder and request it
								if (isPhoto)
								{
									token = token.substring(1);
								}

								if (isPhoto)
								{
									this.applet.cacheImage("\u0003" + token, this.applet.getCachedImage("default.gif"));
								}
								else
								{
									this.applet.cacheImage(token, this.applet.getCachedImage("default.gif"));
								}

								if (!isPhoto)
								{
									this.registerImageUrl(token, "gify/" + token + ".gif");
								}
								else
								{
									// a photo is followed by two tokens with its width and height
									try
									{
										String widthText = ((String)tokens.elementAt(index + 1)).substring(1, ((String)tokens.elementAt(index + 1)).length() - 1);
										String heightText = ((String)tokens.elementAt(index + 2)).substring(1, ((String)tokens.elementAt(index + 2)).length() - 1);
										imageSize = new Dimension(Integer.parseInt(widthText), Integer.parseInt(heightText));
										if (ChatConfig.isInvalidPictureSize(imageSize.width, imageSize.height))
										{
											index += 2;
											throw new Exception("Bledny rozmiar fotki uzytkownika");
										}

										this.applet.attributes.put("\u0003" + token, imageSize);
										index += 2;
										this.registerImageUrl("\u0003" + token, "/pictures/" + token.substring(0, 4) + "/" + token + ".gif");
									}
									catch (Exception e)
									{
										continue;
									}
								}

								int width = imageSize.width;
								int height = imageSize.height;
								String key = token;
								if (isPhoto)
								{
									key = "\u0003" + token;
								}

								String element = "{" + key + "}";
								if (x + width > maxX)
								{
									line.addElement(new ValueFlag(lineHeight, highlighted));
									if (line.size() > 1)
									{
										wrapped.addElement(line);
									}

									line = new Vector();
									line.addElement(element);
									x = this.margin + width;
									lineHeight = height;
								}
								else
								{
									line.addElement(element);
									x += width;
									if (height > lineHeight)
									{
										lineHeight = height;
									}
								}
							}
						}
					}
					catch (StringIndexOutOfBoundsException e)
					{
						ChatApplet.debugLog("StringIndexOutOfBoundsException przy parsowaniu elementu: " + token);
					}
				}
				else
				{
					// the nick markers '\r' are shown as angle brackets
					char[] chars = token.toCharArray();
					boolean opening = true;

					for (int charIndex = 0; charIndex < chars.length; ++charIndex)
					{
						if (chars[charIndex] == '\r')
						{
							if (opening)
							{
								opening = false;
								chars[charIndex] = '<';
							}
							else
							{
								chars[charIndex] = '>';
							}
						}
					}

					String text = String.valueOf(chars);
					int height = this.currentMetrics.getHeight();
					int stalls = 0;

					do
					{
						int fit = this.fittingLength(text, x, maxX, this.currentMetrics);
						if (fit == 0)
						{
							++stalls;
						}
						else
						{
							stalls = 0;
						}

						if (fit < text.length())
						{
							if (fit > 0)
							{
								if (height > lineHeight)
								{
									lineHeight = height;
								}

								line.addElement(text.substring(0, fit));
							}

							line.addElement(new ValueFlag(lineHeight, highlighted));
							if (line.size() > 1)
							{
								wrapped.addElement(line);
							}

							line = new Vector();
							x = this.margin;
							lineHeight = 0;
							text = text.substring(fit);
						}
						else
						{
							int width = this.currentMetrics.stringWidth(text);
							if (height > lineHeight)
							{
								lineHeight = height;
							}

							line.addElement(text);
							x += width;
							text = "";
						}
					}
					while (stalls < 3 && text.length() > 0);
				}
			}
			else if (this.applyFontTag(token, this.currentMetrics, true))
			{
				line.addElement(token);
			}
		}

		if (line.size() > 0)
		{
			line.addElement(new ValueFlag(lineHeight, highlighted));
			if (line.size() > 1)
			{
				wrapped.addElement(line);
			}
		}

		return wrapped;
	}

	private final FontMetrics metricsFor(Font font)
	{
		return font == this.boldFont ? this.boldMetrics : (font == this.italicFont ? this.italicMetrics : (font == this.plainFont ? this.plainMetrics : (font == this.boldItalicFont ? this.boldItalicMetrics : this.plainMetrics)));
	}

	private final FontColorStyle stateAt(int lineIndex)
	{
		boolean searching = true;
		Color color = TextTags.colors[4];
		boolean bold = false;
		boolean italic = false;
		boolean underline = false;
		boolean fontFound = false;
		boolean sizeFound = false;
		boolean colorFound = false;
		boolean boldFound = false;
		boolean italicFound = false;
		boolean underlineFound = false;
		String fontTag = "";
		String sizeTag = "";
		String colorTag = "";
		if (lineIndex < 0)
		{
			this.restoreFonts();
			return new FontColorStyle(this.plainFont, TextTags.colors[4], false);
		}

		if (lineIndex < this.lines.size() && "\09<0>".equals(((Vector)this.lines.elementAt(lineIndex)).elementAt(0)))
		{
			return new FontColorStyle(this.plainFont, TextTags.colors[4], false);
		}

		this.restoreFonts();

		// walk back to the start of the message, taking the latest value of each style
		for (int previous = lineIndex - 1; previous >= 0 && searching; --previous)
		{
			Vector line = (Vector)this.lines.elementAt(previous);

			for (int element = line.size() - 2; element >= 0 && searching; --element)
			{
				String tag = (String)line.elementAt(element);
				if ("\09<4>".equals(tag))
				{
					if (!boldFound)
					{
						bold = true;
						boldFound = true;
					}
				}
				else if (tag.startsWith("\09<2"))
				{
					if (!colorFound)
					{
						colorTag = tag;
						colorFound = true;
					}
				}
				else if ("\09<5>".equals(tag))
				{
					if (!italicFound)
					{
						italic = true;
						italicFound = true;
					}
				}
				else if ("\09<8>".equals(tag))
				{
					if (!underlineFound)
					{
						underline = true;
						underlineFound = true;
					}
				}
				else if (tag.startsWith("\09<a"))
				{
					if (!fontFound)
					{
						fontFound = true;
						fontTag = tag;
					}
				}
				else if (tag.startsWith("\09<b"))
				{
					if (!sizeFound)
					{
						sizeFound = true;
						sizeTag = tag;
					}
				}
				else if ("\09<3>".equals(tag))
				{
					if (!boldFound)
					{
						bold = false;
						boldFound = true;
					}
				}
				else if ("\09<6>".equals(tag))
				{
					if (!italicFound)
					{
						italic = false;
						italicFound = true;
					}
				}
				else if ("\09<9>".equals(tag))
				{
					if (!underlineFound)
					{
						underline = false;
						underlineFound = true;
					}
				}
				else if ("\09<7>".equals(tag))
				{
					if (!boldFound)
					{
						bold = false;
						boldFound = true;
					}

					if (!italicFound)
					{
						italic = false;
						italicFound = true;
					}

					if (!underlineFound)
					{
						underline = false;
						underlineFound = true;
					}
				}

				searching = !boldFound || !fontFound || !italicFound || !sizeFound || !underlineFound || !colorFound;
				if (element == 0 && searching && "\09<0>".equals(tag))
				{
					searching = false;
				}
			}
		}

		if (fontFound || sizeFound)
		{
			this.applyFontPair(fontTag, sizeTag, this.currentMetrics, false);
		}

		Font font;
		if (bold)
		{
			if (italic)
			{
				font = this.boldItalicFont;
			}
			else
			{
				font = this.boldFont;
			}
		}
		else if (italic)
		{
			font = this.italicFont;
		}
		else
		{
			font = this.plainFont;
		}

		if (colorFound)
		{
			color = parseColor(colorTag);
		}

		return new FontColorStyle(font, color, underline);
	}

	private static Color parseColor(String tag)
	{
		String name;
		int index;
		try
		{
			name = tag.substring(4 + 7, tag.length() - 1);
			index = 1;
		}
		catch (IndexOutOfBoundsException e)
		{
			return TextTags.colors[4];
		}

		for (; index <= TextTags.standardColorCount; ++index)
		{
			if (TextTags.standardColorNames[index].equals(name))
			{
				return TextTags.standardColors[index];
			}
		}

		for (int paletteIndex = 1; paletteIndex <= TextTags.colorCount; ++paletteIndex)
		{
			if (TextTags.colorNames[paletteIndex].equals(name))
			{
				return TextTags.colors[paletteIndex];
			}
		}

		return TextTags.colors[4];
	}

	/**
	 * Converts a tag written by a user ({B}, {COLOR="..."} ...) to its internal form.
	 * Unknown tags are returned unchanged.
	 */
	private static String convertTag(String tag)
	{
		StringBuffer name = new StringBuffer();
		StringBuffer result = new StringBuffer();
		char[] chars = tag.toCharArray();
		boolean hasValue = false;
		int position;

		for (position = 1; position < chars.length; ++position)
		{
			char current = chars[position];
			if ('>' == current || '}' == current)
			{
				break;
			}

			if ('=' == current)
			{
				hasValue = true;
				break;
			}

			name.append(current);
		}

		String upperName = name.toString().toUpperCase();
		if ("START".equals(upperName))
		{
			return "\09<0>";
		}

		if ("SIMPLE".equals(upperName))
		{
			result.append("<1");
		}
		else if ("COLOR".equals(upperName) && hasValue)
		{
			result.append("\09<2");
		}
		else if ("C".equals(upperName) && hasValue)
		{
			result.append("\09<2");
		}
		else
		{
			if ("/B".equals(upperName) && !hasValue)
			{
				return "\09<3>";
			}

			if ("B".equals(upperName) && !hasValue)
			{
				return "\09<4>";
			}

			if ("I".equals(upperName) && !hasValue)
			{
				return "\09<5>";
			}

			if ("/I".equals(upperName) && !hasValue)
			{
				return "\09<6>";
			}

			if ("N".equals(upperName) && !hasValue)
			{
				return "\09<7>";
			}

			if ("U".equals(upperName) && !hasValue)
			{
				return "\09<8>";
			}

			if ("/U".equals(upperName) && !hasValue)
			{
				return "\09<9>";
			}

			if ("FONT".equals(upperName) && hasValue)
			{
				result.append("\09<a");
			}
			else
			{
				if (!"SIZE".equals(upperName) || !hasValue)
				{
					return tag;
				}

				result.append("\09<b");
			}
		}

		result.append("#######");
		int valueStart;

		for (valueStart = position; valueStart < chars.length && '"' != chars[valueStart]; ++valueStart)
		{
		}

		++valueStart;
		if (valueStart >= chars.length)
		{
			return tag;
		}

		name.setLength(0);
		int valueEnd;

		for (valueEnd = valueStart; valueEnd < chars.length; ++valueEnd)
		{
			char current = chars[valueEnd];
			if ('"' == current)
			{
				break;
			}

			name.append(current);
		}

		if (valueEnd >= chars.length)
		{
			return tag;
		}

		String value = name.toString();
		if ("\09<b#######".equals(result.toString()) && value.length() > 0)
		{
			int size = TextTags.fontSize;

			try
			{
				size = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				return tag;
			}

			if (size < TextTags.minFontSize || size > TextTags.maxFontSize)
			{
				size = TextTags.fontSize;
			}

			value = Integer.toString(size);
		}

		if (value.length() > 0)
		{
			result.append(value).append(">");
			return result.toString();
		}

		return tag;
	}

	private final Vector parseMarkup(String text)
	{
		Vector result = new Vector();
		Vector parts = TextTags.splitTags(text);
		int count = parts.size();

		for (int index = 0; index < count; ++index)
		{
			String part = (String)parts.elementAt(index);
			char first = part.charAt(0);
			if ('{' != first && '<' != first || part.length() <= 1)
			{
				if (part.trim().length() > 0)
				{
					result.addElement(part);
				}
			}
			else
			{
				result.addElement(convertTag(part));
			}
		}

		return result;
	}

	private final void registerImageUrl(String key, String path)
	{
		this.applet.imageLoader.queueImage(key, path);
	}

	/**
	 * Returns how many characters of the text fit between startX and maxX,
	 * preferring to break at a space.
	 */
	private final int fittingLength(String text, int startX, int maxX, FontMetrics metrics)
	{
		int searchFrom = 0;
		int spaceIndex = 0;
		int usedX = startX;
		if (startX + metrics.stringWidth(text) <= maxX)
		{
			return text.length();
		}

		int lastBreak;

		while (true)
		{
			lastBreak = spaceIndex;
			spaceIndex = text.indexOf(" ", searchFrom);
			if (spaceIndex < 0)
			{
				break;
			}

			int width = 0;
			int room = maxX - usedX;
			int fullRoom = maxX - this.margin;
			int overflowIndex = -1;

			for (int charIndex = searchFrom; charIndex <= spaceIndex; ++charIndex)
			{
				width += metrics.charWidth(text.charAt(charIndex));
				if (width > room)
				{
					if (overflowIndex < 0)
					{
						overflowIndex = charIndex;
					}

					if (width > fullRoom)
					{
						if (overflowIndex > 0)
						{
							return overflowIndex - 1;
						}

						return 0;
					}
				}
			}

			if (width > room)
			{
				return lastBreak;
			}

			usedX += width;
			searchFrom = spaceIndex + 1;
			if (searchFrom >= text.length())
			{
				return text.length();
			}
		}

		int width = 0;
		int room = maxX - usedX;
		int fullRoom = maxX - this.margin;
		int overflowIndex = -1;
		int length = text.length();

		for (int charIndex = searchFrom; charIndex < length; ++charIndex)
		{
			width += metrics.charWidth(text.charAt(charIndex));
			if (width > room)
			{
				if (overflowIndex < 0)
				{
					overflowIndex = charIndex;
				}

				if (width > fullRoom)
				{
					if (overflowIndex > 0)
					{
						return overflowIndex - 1;
					}

					return 0;
				}
			}
		}

		if (width > room)
		{
			return lastBreak;
		}

		return length;
	}

	private final int wrapInto(Vector target, Vector tokens, boolean highlighted)
	{
		if (0 == tokens.size())
		{
			return 0;
		}
		else
		{
			Vector wrapped = this.wrapLine(tokens, highlighted);
			int count = wrapped.size();

			for (int index = 0; index < count; ++index)
			{
				target.addElement(wrapped.elementAt(index));
			}

			return count;
		}
	}

	/** Changes the size and wraps all messages again. */
	public final void relayout(int width, int height)
	{
		synchronized (this)
		{
			int count = this.lines.size();
			Vector pending = new Vector();
			Vector rewrapped = new Vector();

			for (int lineIndex = 0; lineIndex < count; ++lineIndex)
			{
				Vector line = (Vector)this.lines.elementAt(lineIndex);
				int tokenCount = line.size() - 1;

				for (int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex)
				{
					String token;
					if ("\09<0>".equals(line.elementAt(tokenIndex)) && (token = (String)line.elementAt(tokenIndex++)).startsWith("{"))
					{
						line.setElementAt("{\u0002" + token.substring(1), tokenIndex++);
					}
				}
			}

			this.canvasWidth = width;
			this.canvasHeight = height;
			this.prefSize = new Dimension(width, height);
			this.setSize(this.prefSize);
			int newInsertIndex = -1;
			int total = 0;
			boolean highlighted = false;

			for (int lineIndex = 0; lineIndex < count; ++lineIndex)
			{
				Vector line = (Vector)this.lines.elementAt(lineIndex);
				int tokenCount = line.size() - 1;
				if ("\09<0>".equals(line.elementAt(0)))
				{
					total += this.wrapInto(rewrapped, pending, highlighted);
					pending = new Vector();
				}

				highlighted = ((ValueFlag)line.lastElement()).enabled;

				for (int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex)
				{
					pending.addElement(line.elementAt(tokenIndex));
				}

				if (lineIndex == this.insertIndex)
				{
					newInsertIndex = total;
				}
			}

			if (pending.size() != 0)
			{
				total += this.wrapInto(rewrapped, pending, highlighted);
			}

			if (-1 == newInsertIndex)
			{
				this.insertIndex = total;
			}
			else
			{
				this.insertIndex = newInsertIndex;
			}

			this.lines = rewrapped;
			this.updateScrollbar();
		}
	}

	private final void updateScrollbar()
	{
		Scrollbar scrollBar = this.frame.scrollBar;
		scrollBar.setMaximum(this.lines.size());

		this.frame.scrollBar.setUnitIncrement(1);
		int value = this.frame.scrollBar.getValue();
		int maxValue = this.frame.scrollBar.getMaximum() - this.frame.computeVisibleAmount();
		if (value > maxValue)
		{
			value = maxValue;
		}

		// stay at the bottom when close to it
		if (maxValue - value < 10)
		{
			this.frame.scrollBar.setValues(maxValue, this.frame.computeVisibleAmount(), 0, this.frame.scrollBar.getMaximum());
		}
		else
		{
			this.frame.scrollBar.setValues(value, this.frame.computeVisibleAmount(), 0, this.frame.scrollBar.getMaximum());
		}

		this.frame.updateScroll();
	}

	public final void refreshIfDue()
	{
		if (System.currentTimeMillis() >= this.lastPaintTime + ChatConfig.reconnectDelay)
		{
			if (0 == this.pendingImages.size())
			{
				;
			}
			else
			{
				this.repaint();
			}
		}
	}

	private void drawImages(Graphics graphics)
	{
		if (0 == this.pendingImages.size())
		{
			return;
		}

		int index = 0;

		try
		{
			// pairs of image key and position; ends at the end of the list
			while (true)
			{
				Dimension position = (Dimension)this.pendingImages.elementAt(index + 1);
				Image image = this.applet.getCachedImage((String)this.pendingImages.elementAt(index));
				if (image != null)
				{
					graphics.drawImage(image, position.width, position.height, null);
				}

				index += 2;
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			return;
		}
		catch (RuntimeException e)
		{
			ChatApplet.debugLog("RuntimeException w drawImages");
			return;
		}
	}

	private final boolean applyFontPair(String fontTag, String sizeTag, FontMetrics metrics, boolean strict)
	{
		int failures = 0;
		String name = metrics.getFont().getName();
		int size = metrics.getFont().getSize();
		if (fontTag.startsWith("\09<a"))
		{
			try
			{
				name = fontTag.substring(4 + 7, fontTag.length() - 1);
			}
			catch (StringIndexOutOfBoundsException e)
			{
				++failures;
				name = TextTags.defaultFont;
			}
		}
		else
		{
			++failures;
		}

		if (sizeTag.startsWith("\09<b"))
		{
			try
			{
				size = Integer.parseInt(sizeTag.substring(4 + 7, sizeTag.length() - 1));
			}
			catch (StringIndexOutOfBoundsException e)
			{
				++failures;
				size = TextTags.fontSize;
			}
			catch (NumberFormatException e)
			{
				++failures;
				size = TextTags.fontSize;
			}
		}
		else
		{
			++failures;
		}

		if (failures > 1)
		{
			return false;
		}
		else
		{
			super.setFamily(name, size);
			return true;
		}
	}

	private final boolean applyFontTag(String tag, FontMetrics metrics, boolean strict)
	{
		boolean failed = false;
		String name = metrics.getFont().getName();
		int size = metrics.getFont().getSize();
		if (tag.startsWith("\09<a"))
		{
			try
			{
				name = tag.substring(4 + 7, tag.length() - 1);
			}
			catch (StringIndexOutOfBoundsException e)
			{
				failed = true;
				name = TextTags.defaultFont;
			}
		}
		else
		{
			try
			{
				size = Integer.parseInt(tag.substring(4 + 7, tag.length() - 1));
			}
			catch (StringIndexOutOfBoundsException e)
			{
				failed = true;
				size = TextTags.fontSize;
			}
			catch (NumberFormatException e)
			{
				failed = true;
				size = TextTags.fontSize;
			}
		}

		if (failed && strict)
		{
			return false;
		}
		else
		{
			super.setFamily(name, size);
			return true;
		}
	}

	private final boolean isInLinkArea(int x, int y)
	{
		return x >= this.linkLeft && x <= this.linkRight && y >= this.linkTop && y <= this.linkBottom;
	}

	private final boolean hasBackground()
	{
		if (this.state.imageSet)
		{
			return this.state.image != null && this.state.imageLoaded;
		}
		else
		{
			return this.applet.mainBackground != null && this.applet.mainBackgroundLoaded;
		}
	}

	private final boolean hasLinkUrl()
	{
		if (this.state.imageSet)
		{
			return this.state.linkUrl != null;
		}
		else
		{
			return ChatConfig.backgroundImageUrl != null;
		}
	}

	public final void mousePressed(MouseEvent event)
	{
	}

	public final void mouseClicked(MouseEvent event)
	{
	}

	public final void mouseReleased(MouseEvent event)
	{
		if (this.hasBackground() && this.hasLinkUrl() && this.isInLinkArea(event.getX(), event.getY()))
		{
			AppletContext context = this.applet.getAppletContext();
			URL url = null;
			if (this.state.imageSet)
			{
				try
				{
					url = new URL(this.state.linkUrl);
				}
				catch (Exception e)
				{
					return;
				}
			}
			else
			{
				try
				{
					url = new URL(ChatConfig.backgroundImageUrl);
				}
				catch (Exception e)
				{
					return;
				}
			}

			if (context != null)
			{
				context.showDocument(url, "_czat_applet_background");
			}
		}
	}

	public final void mouseEntered(MouseEvent event)
	{
	}

	public final void mouseExited(MouseEvent event)
	{
	}

	public final void mouseDragged(MouseEvent event)
	{
	}

	public final void mouseMoved(MouseEvent event)
	{
		if (this.hasBackground() && this.hasLinkUrl())
		{
			if (this.isInLinkArea(event.getX(), event.getY()))
			{
				this.setCursor(handCursor);
			}
			else
			{
				this.setCursor(defaultCursor);
			}
		}
	}

	private final void renderBackground(int width, int height)
	{
		this.backgroundBuffer = this.applet.createImage(width, height);
		if (this.hasBackground())
		{
			int imageWidth = this.applet.mainBackgroundWidth;
			int imageHeight = this.applet.mainBackgroundHeight;
			if (this.state.imageSet)
			{
				imageWidth = this.state.imageWidth;
				imageHeight = this.state.imageHeight;
			}

			int areaWidth = this.canvasWidth;
			int areaHeight = this.canvasHeight;
			this.linkLeft = (areaWidth - imageWidth) / 2;
			this.linkTop = (areaHeight - imageHeight) / 2;
			this.linkRight = this.linkLeft + imageWidth - 1;
			this.linkBottom = this.linkTop + imageHeight - 1;
		}

		Graphics graphics = this.backgroundBuffer.getGraphics();
		graphics.setColor(!ChatConfig.isDarkBackground ? this.bgColor : ChatConfig.textBgColor);
		graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		if (!ChatConfig.isDarkBackground && this.hasBackground())
		{
			graphics = this.backgroundBuffer.getGraphics();
			if (this.state.imageSet)
			{
				graphics.drawImage(this.state.image, this.linkLeft, this.linkTop, TextTags.backgroundColor, null);
			}
			else
			{
				graphics.drawImage(this.applet.mainBackground, this.linkLeft, this.linkTop, TextTags.backgroundColor, null);
			}
		}

		graphics = this.backgroundBuffer.getGraphics();
		graphics.setColor(Color.darkGray);
		graphics.draw3DRect(0, 0, this.canvasWidth + 16, this.canvasHeight, true);
		graphics.drawLine(1, 1, 1, this.canvasHeight);
		graphics.drawLine(1, 1, this.canvasWidth + 16 - 3, 1);
	}

	public final String[] toHtmlLines(int count)
	{
		Vector result = new Vector();
		boolean boldOpen = false;
		boolean italicOpen = false;
		boolean underlineOpen = false;
		boolean spanOpen = false;
		boolean skipBreak = true;
		int first = Math.max(0, this.lines.size() - count);
		int total = this.lines.size();

		for (int lineIndex = first; lineIndex < total; ++lineIndex)
		{
			Vector line = (Vector)this.lines.elementAt(lineIndex);
			StringBuffer html = new StringBuffer();
			boolean messageStart = line.elementAt(0).equals("\09<0>");
			if (messageStart)
			{
				if (spanOpen)
				{
					html.append("</span>");
					spanOpen = false;
				}

				if (italicOpen)
				{
					html.append("</i>");
					italicOpen = false;
				}

				if (boldOpen)
				{
					html.append("</b>");
					boldOpen = false;
				}

				if (underlineOpen)
				{
					html.append("</u>");
					underlineOpen = false;
				}
			}

			Enumeration elements = line.elements();

			while (elements.hasMoreElements())
			{
				Object element;
				if ((element = elements.nextElement()) instanceof String)
				{
					String token = (String)element;
					if ("\09<4>".equals(token))
					{
						html.append("<b>");
						boldOpen = true;
					}
					else if ("\09<3>".equals(token))
					{
						html.append("</b>");
						boldOpen = false;
					}
					else if ("\09<8>".equals(token))
					{
						html.append("<u>");
						underlineOpen = true;
					}
					else if ("\09<9>".equals(token))
					{
						html.append("</u>");
						underlineOpen = false;
					}
					else if ("\09<5>".equals(token))
					{
						html.append("<i>");
						italicOpen = true;
					}
					else if ("\09<6>".equals(token))
					{
						html.append("</i>");
						italicOpen = false;
					}
					else if ("\09<7>".equals(token))
					{
						if (spanOpen)
						{
							html.append("</span>");
							spanOpen = false;
						}

						if (italicOpen)
						{
							html.append("</i>");
							italicOpen = false;
						}

						if (boldOpen)
						{
							html.append("</b>");
							boldOpen = false;
						}

						if (underlineOpen)
						{
							html.append("</u>");
							underlineOpen = false;
						}
					}
					else if ("\09<0>".equals(token))
					{
						if (skipBreak)
						{
							skipBreak = false;
						}
						else
						{
							html.append("<br/>");
						}
					}
					else if (!token.startsWith("\09<a") && !token.startsWith("\09<b"))
					{
						if (token.startsWith("\09<2"))
						{
							Color color = parseColor(token);
							html.append("<span style='color:rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")'>");
							spanOpen = true;
						}
						else
						{
							token = escapeHtml(token);
							if (token.startsWith("{") && token.endsWith("}"))
							{
								StringBuffer image;
								(image = new StringBuffer("<img src=\"")).append("http://chat.example/gify/");
								image.append(token.substring(1, token.length() - 1));
								image.append(".gif\"/>");
								html.append(image.toString());
							}
							else
							{
								html.append(token);
							}
						}
					}
				}
			}

			if (0 == html.length())
			{
				skipBreak = true;
			}

			result.addElement(html.toString());
		}

		String[] htmlLines = new String[result.size()];
		result.copyInto(htmlLines);
		return htmlLines;
	}

	private static String escapeHtml(String text)
	{
		if (-1 == text.indexOf('<') && -1 == text.indexOf('&') && -1 == text.indexOf('>') && -1 == text.indexOf('"'))
		{
			return text;
		}
		else
		{
			char[] chars = text.toCharArray();
			int copyFrom = 0;
			StringBuffer escaped = new StringBuffer();

			for (int index = 0; index < chars.length; ++index)
			{
				if ('<' == chars[index])
				{
					escaped.append(text.substring(copyFrom, index));
					escaped.append("&lt;");
					copyFrom = index + 1;
				}
				else if ('>' == chars[index])
				{
					escaped.append(text.substring(copyFrom, index));
					escaped.append("&gt;");
					copyFrom = index + 1;
				}
				else if ('&' == chars[index])
				{
					escaped.append(text.substring(copyFrom, index));
					escaped.append("&amp;");
					copyFrom = index + 1;
				}
				else if ('"' == chars[index])
				{
					escaped.append(text.substring(copyFrom, index));
					escaped.append("&quot;");
					copyFrom = index + 1;
				}
			}

			escaped.append(text.substring(copyFrom));
			return escaped.toString();
		}
	}
}
