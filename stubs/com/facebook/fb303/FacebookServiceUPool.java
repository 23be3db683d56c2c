// Stand-in for the fb303 pooled service base: holds the pool context that subclasses call through.
package com.facebook.fb303;

import vn.zing.zastyanax.ZAstyanaxContext;

public class FacebookServiceUPool {
	protected ZAstyanaxContext context;
}
