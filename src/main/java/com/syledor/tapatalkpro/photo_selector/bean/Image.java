package com.syledor.tapatalkpro.photo_selector.bean;

public class Image {
}
