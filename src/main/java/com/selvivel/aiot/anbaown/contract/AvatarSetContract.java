/*
 * Declares the contract for changing the avatar: the presenter takes the image file to upload, and
 * the view gets either the new avatar URL or a failure.
 */
package com.selvivel.aiot.anbaown.contract;

import java.io.File;

public interface AvatarSetContract {

    interface Model{

    }

    interface Presenter{
        void uploadAvatar(File imgFile);

    }

    interface View{
        void setAvatarSuccess(String avatarUrl);

        void setAvatarFail();

    }
}
