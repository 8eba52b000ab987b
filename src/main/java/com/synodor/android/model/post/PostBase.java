package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

/**
 * Base class for application level post requests.
 */

public class PostBase extends ConvoObject {

}
