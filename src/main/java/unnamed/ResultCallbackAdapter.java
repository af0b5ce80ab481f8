/*
 * Forwards results to a SessionController: a result whose offset is zero reports success, and any
 * other offset reports failure with code 4.
 */
package unnamed;

final class ResultCallbackAdapter implements ResultListener
{
    ResultCallbackAdapter(final SessionController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onResult(final LiteRequest result)
    {
        if(result.offset == 0)
            controller.onRequestSucceeded();
        else
            controller.onRequestFailed(4);
    }

    private final SessionController controller;

}
