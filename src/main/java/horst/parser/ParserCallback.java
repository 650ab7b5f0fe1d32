package horst.parser;

import java.net.URL;

/**
 * The calls the HTMLParser makes on whoever builds a document from its tags and text.
 */
public interface ParserCallback
{
  /**
   * Parsing of the document at u begins.
   */
  public void startingParsing(URL u);

  /**
   * A start or end tag; t is the parser's own copy, so its attributes may be kept.
   */
  public void handleTag(Tag t, boolean bStartTag);

  /**
   * A run of character data; the buffer is reused once the call returns.
   */
  public void handleContent(StringBuffer buf);

  /**
   * A no-break space (&amp;nbsp;).
   */
  public void handleNoBreakSpace();

  /**
   * The end of the input.
   */
  public void finishedParsing();
}
