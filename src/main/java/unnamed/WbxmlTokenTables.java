/*
 * Supplies the attribute-start name tables for five WBXML code pages and a factory that registers
 * them on a new parser. createParser stores cTokens as page 0, mcTokens as page 1, sipTokens as
 * page 2, miTokens as page 3 and ssTokens as page 4. A page switch inside a stream therefore
 * changes which names its attributes resolve to. No attribute-value tables are registered, so
 * value tokens on these parsers resolve to their numeric page-and-token form.
 */
package unnamed;

import java.io.IOException;

public abstract class WbxmlTokenTables
{
  
  public static final String[] cTokens;
  public static final String[] mcTokens;
  public static final String[] sipTokens;
  public static final String[] miTokens;
  public static final String[] ssTokens;
  
  public static final WbxmlParser createParser() throws IOException {
    final WbxmlParser parser = new WbxmlParser();
    // Registration must happen before setInput, which reads page 0's tables; a stream that
    // switches to a page above 4 finds no tables for it.
    parser.setAttrStartTable(0, cTokens);
    parser.setAttrStartTable(1, mcTokens);
    parser.setAttrStartTable(2, sipTokens);
    parser.setAttrStartTable(3, miTokens);
    parser.setAttrStartTable(4, ssTokens);
    return parser;
  }
  
  public static final XmlDocument createDocument() throws IOException {
    // Creates an empty XmlDocument; no parser or input is involved.
    final XmlDocument document = new XmlDocument();
    return document;
  }
  
  static {
    // Entry i answers attribute token i + 5, so c:id is token 5; names ending in = start a value
    // that later value tokens complete, and null entries fall back to the numeric form.
    cTokens = new String[] { "c:id", "c:changenumber", "c:service=", "c:service=passport", "c:service=alerts", "c:service=mobilemyservices", "c:service=mycontacts", "c:service=myprofile", "c:service=messaging", "c:service=myinbox", "c:genresponse=always", "c:genresponse=never", "c:genresponse=faultonly", "c:selectednodecount", "c:status=success", "c:status=failure", "c:select", "c:select=/", "c:basechangenumber", "c:cpid", "c:hotmail=True", null, "c:status=synchronize", "c:genresponse=faultorfailure", "c:document=/content/folder[@id=", "c:status=duplicateblue", "c:subject", "c:previouschangenumber", "c:type=3des", "c:objectid", "c:method=message", "c:method=invite", "c:method=refer", "c:method=notification", "c:contenttype=text/xml", "c:status=notprovisioned", "c:status=notauthorized", "c:nid", "c:contenttype=text/mime", "c:emailaddress", "c:status=passwordreset", "c:hotmail=False", "c:messenger=True", "c:messenger=False", "c:method", "c:length", "c:keepalive=True", "c:status=infected", "c:status=incomplete" };
    // On page 1, token 22 gives index 17, mc:status=online, so the attribute is named mc:status
    // and its value is online.
    mcTokens = new String[] { "mc:id", "mc:changenumber", "mc:presenceupdates=True", "mc:presenceupdates=False", "mc:mobileenabled=True", "mc:mobileenabled=False", null, null, null, "mc:cat=home", "mc:cat=work", "mc:cat=mobile", "mc:select=/mycontacts/*[@id=", null, null, null, "mc:status=offline", "mc:status=online", "mc:status=busy", "mc:status=be-right-back", "mc:status=away", "mc:status=on-the-phone", "mc:status=out-to-lunch", "mc:select=/myprofile/profile[@id=", "mc:select=/myprofile/quickmessage[@id=", "mc:mobilelogin=True", "mc:mobilelogin=False", "mc:select=/myprofile/quickmessage", "mc:propertyupdates=True", "mc:propertyupdates=False", "mc:select=/myprofile/profile" };
    // Indexes 2 to 13 are null, so tokens 7 to 18 on page 2 resolve numerically; token 7, for
    // example, gives 519.
    sipTokens = new String[] { "sip:id", "sip:changenumber", null, null, null, null, null, null, null, null, null, null, null, null, "sip:status=success", "sip:status=failure", "sip:status=offline", "sip:status=online", "sip:status=busy", "sip:status=be-right-back", "sip:status=away", "sip:status=on-the-phone", "sip:status=out-to-lunch", "sip:status=expired", "sip:status=trying", "sip:status=ringing", "sip:mobilelogin=True", "sip:mobilelogin=False", "sip:presenceupdates=all", "sip:presenceupdates=filtered", "sip:status=newregistration", "sip:select=/messaging/call[@id=" };
    // Entries 14, 20 and 21 are null; mi:select=/myinbox/message[@id= at index 9, token 14, leaves
    // the rest of its value to the value tokens that follow.
    miTokens = new String[] { "mi:first", "mi:count", "mi:selectednodecount", "mi:status=success", "mi:status=failure", "mi:id", "mi:changenumber", "mi:select", "mi:select=/myinbox/folder", "mi:select=/myinbox/message[@id=", "mi:select=/myinbox/message[@grpid=", "mi:select=/myinbox/folder[@id=", "mi:markasread=True", "mi:markasread=False", null, "mi:totalchars", "mi:totalbytes", "mi:type=to", "mi:trunc=1", "mi:trunc=0", null, null, "mi:type=cc", "mi:type=bcc", "mi:max", "mi:appendoriginalmsg=True", "mi:appendoriginalmsg=False", "mi:startbyte", "mi:endbyte", "mi:status=incomplete" };
    // Six entries, so only tokens 5 to 10 on page 4 have names.
    ssTokens = new String[] { "ss:header", "ss:binary=True", "ss:binary=False", "ss:size", "ss:sessioninitiationonly=True", "ss:sessioninitiationonly=False" };
  }
  
}
