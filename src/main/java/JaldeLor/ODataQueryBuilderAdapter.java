/*
 * Declares a subclass of BaseQueryAdapter with no members of its own.
 */
package JaldeLor;

class ODataQueryBuilderAdapter extends BaseQueryAdapter {
}
