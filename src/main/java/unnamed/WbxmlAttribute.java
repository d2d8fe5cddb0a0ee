/*
 * Holds one decoded attribute whose value type follows valueKind. Kind 2 parses an integer string,
 * and kind 3 stores the object as given. Kind 1 keeps a string but turns an exact "True" or
 * "False" into a Boolean with kind 4. Any other kind is reset to 1 and stored as given. getBoolean
 * and getInt cast directly, so each needs the matching kind.
 */
package unnamed;

public final class WbxmlAttribute
{
    public int token;
    public String name;
    public int valueKind;
    private Object value;
    
    public final boolean getBoolean()
    {
        return ((Boolean)value).booleanValue();
    }

    public final int getInt()
    {
        return ((Integer)value).intValue();
    }

    public final void setValue(Object object)
    {
        switch(valueKind)
        {
        case 2:
            value = new Integer(Integer.parseInt((String)object));
            break;

        case 3:
            value = object;
            break;

        case 1:
            String s = (String)object;

            if(s.equals("False"))
            {
                value = new Boolean(false);
                valueKind = 4;
            } else
            if(s.equals("True"))
            {
                valueKind = 4;
                value = new Boolean(true);
            } else
            {
                value = object;
            }
            
            break;

        default:
            valueKind = 1;
            value = object;
            System.out.println("Attribute type doesn't support: call Morgan");
            break;
        }
    }
}
