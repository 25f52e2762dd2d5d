package com.alvero.model.usermodels;

/**
 * Body of the password reset request. No screen sends it, so it carries no fields.
 */
public class ResetUserPasswordBody {
}
