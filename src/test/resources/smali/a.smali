.class public abstract La/a;
.super Landroid/os/Binder;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Landroid/os/Binder;-><init>()V
    return-void
.end method
