.class public final enum La/c;
.super Ljava/lang/Enum;

.field public static final enum a:La/c;
.field public static final enum b:La/c;
.field private static final synthetic c:[La/c;

.method static constructor <clinit>()V
    .registers 4
    new-instance v0, La/c;
    const-string v1, "RED"
    const/4 v2, 0x0
    invoke-direct {v0, v1, v2}, La/c;-><init>(Ljava/lang/String;I)V
    sput-object v0, La/c;->a:La/c;
    new-instance v0, La/c;
    const-string v1, "GREEN"
    const/4 v2, 0x1
    invoke-direct {v0, v1, v2}, La/c;-><init>(Ljava/lang/String;I)V
    sput-object v0, La/c;->b:La/c;
    const/4 v0, 0x2
    new-array v0, v0, [La/c;
    sput-object v0, La/c;->c:[La/c;
    return-void
.end method

.method private constructor <init>(Ljava/lang/String;I)V
    .registers 3
    invoke-direct {p0, p1, p2}, Ljava/lang/Enum;-><init>(Ljava/lang/String;I)V
    return-void
.end method
