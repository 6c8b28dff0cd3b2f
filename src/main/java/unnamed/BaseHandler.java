/*
 * An abstract subtype of BundleUrls that adds no members.
 */
package unnamed;

public abstract class BaseHandler extends BundleUrls
{
}
