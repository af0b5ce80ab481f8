/*
 * Holds a text request in public fields and hands out copies of itself; clone, copyBase and
 * copyMessage all route to copy, which delegates to the superclass copyBase and casts the result
 * back.
 */
package unnamed;

public final class LiteRequest extends LiteMessage implements Cloneable
{
    public LiteRequest()
    {
        text          = "";
        language      = "";
        offset        = -1;
        length        = -1;
        unknownFields = null;
        cachedSize    = -1;
    }

    public final LiteRequest copy()
    {
        try
        {
            // The never-taken throw puts the checked exception in the try block, so the catch
            // clause compiles whatever the superclass method declares.
            if(false) throw new CloneNotSupportedException();
            return (LiteRequest)super.copyBase();
        }
        catch(final CloneNotSupportedException cantHappen)
        {
            throw new AssertionError(cantHappen);
        }
    }

    @Override
    public final LiteMessage copyBase()
    {
        return (LiteRequest)clone();
    }

    @Override
    public final MessageFactory copyMessage()
    {
        return (LiteRequest)clone();
    }

    @Override
    public final Object clone()
    {
        return copy();
    }

    public String text;
    public String language;
    public int offset;
    public int length;
}
