package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * One forum listed on a member's public profile (kept in PublicProfilesBean's serialized list).
 */
public class PublicProfilesForum implements Serializable {

    private static final long serialVersionUID = 1L;
}
