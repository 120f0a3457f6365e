/*
 * Serializable holder for a recommended user's id, name, image URL and description.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

public class RecommondPerson implements Serializable {

    private static final long serialVersionUID = 5040733562712458099L;
    public String uid;
    public String username;
    public String imageUrl;
    public String description;
}
