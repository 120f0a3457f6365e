package com.syledor.tools.attachment;

public class AttachmentInfo {
}
